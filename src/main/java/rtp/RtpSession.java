/*
 * Receives one RTP stream and its RTCP over two transports and turns them into media and message
 * callbacks on a SessionListener. start connects decodeListener to the RTP transport and
 * rawListener to the RTCP transport. Both listeners hand each datagram to executor, so setExecutor
 * and setDepacketizer must come before traffic arrives. An endpoint is created by the first RTP
 * packet, or by an RTCP sender report or source description, and its remote SSRC then filters
 * later RTP. Endpoints count sequence numbers, may reorder packets, convert RTP timestamps to
 * milliseconds for depacketizer, and send receiver reports, app and bye messages over RTCP.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;

public final class RtpSession implements Session {

    /**
     * decodeListener serves the RTP transport and rawListener the RTCP transport. Both are bound
     * in start.
     */
    private final RtpDecodeListener decodeListener = new RtpDecodeListener();

    private final RawPacketListener rawListener = new RawPacketListener();

    private final InetSocketAddress localAddress;

    private final InetSocketAddress remoteAddress;

    /**
     * Set in start. getOutputLayer, getInfo, close and every endpoint send dereference these, so
     * they need start first.
     */
    private TransportLayer rtpTransport = null;

    private TransportLayer rtcpTransport = null;

    /**
     * Never null, because setListener swaps null for NO_OP_LISTENER, so callbacks need no null
     * check.
     */
    private SessionListener receiver = NO_OP_LISTENER;

    /**
     * Number of packets a ReorderingReceiver may hold before the earliest is forced out. With the
     * default 8, the ninth held packet triggers the forced release.
     */
    private volatile int jitterLimit = 8;

    /**
     * Size of the scratch array allocated for each outgoing RTCP packet.
     */
    private volatile int maxPacketSize = RtpConstants.MAX_PACKET_SIZE;

    /**
     * When false, sendEmptyPacket sends nothing, both at start and after each receiver report.
     */
    private volatile boolean sendOpeningDatagrams = true;

    /**
     * Written by executor tasks and read by caller threads. Each method copies it into a local
     * before the null check, so a concurrent change cannot slip between the check and the call.
     */
    private volatile StreamEndpoint endpoint = null;

    /**
     * Runs the parsing and dispatch of every datagram. It must be set before the first datagram
     * arrives, because both listeners call it unconditionally.
     */
    private ExecutorService executor = null;

    /**
     * Receives each in-order packet from DirectReceiver and stays null until setDepacketizer.
     */
    private Filter depacketizer = null;

    /**
     * Ticks per second used to turn RTP timestamps into milliseconds. It is replaced by
     * depacketizer.getClockRate().
     */
    private int clockRate = RtpConstants.CLOCK_RATE;

    public RtpSession() {
        this(null, null);
    }

    public RtpSession(InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
    }

    /**
     * A null address gives a DirectReceiver, otherwise a ReorderingReceiver. remoteSsrc becomes the
     * endpoint's remote SSRC.
     */
    private StreamEndpoint createEndpoint(SocketAddress address, int remoteSsrc) {
        return address == null
                ? new DirectReceiver(address, remoteSsrc)
                : new ReorderingReceiver(address, remoteSsrc);
    }

    /**
     * Sends a zero-length datagram to address. A null address or a cleared sendOpeningDatagrams
     * flag sends nothing, and any send failure is swallowed.
     */
    private void sendEmptyPacket(TransportLayer layer, InetSocketAddress address) {
        if (address != null && sendOpeningDatagrams) {
            try {
                layer.send(new DatagramPacket(ByteUtils.EMPTY, 0, address));
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * With a null remote, the DatagramPacket is built without an address. Exceptions from the
     * transport are swallowed, so a failed RTCP send never reaches the calling endpoint.
     */
    private void sendRtcp(SocketAddress remote, byte[] data, int offset, int length) {
        try {
            final DatagramPacket packet;
            if (remote == null) {
                packet = new DatagramPacket(data, offset, length);
            } else {
                packet = new DatagramPacket(data, offset, length, remote);
            }
            rtcpTransport.send(packet);
        } catch (Exception ignore) {
        }
    }

    @Override
    public ProtocolInfo getOutputLayer() {
        return rtpTransport.getStats();
    }

    public void setJitter(int jitterLimit) {
        this.jitterLimit = jitterLimit;
    }

    @Override
    public void onTime(long idle) {
        final StreamEndpoint endpoint = this.endpoint;

        if (endpoint != null) {
            endpoint.onTick(idle);
        }
    }

    @Override
    public void start(TransportLayer rtpTransportLayer,
                      TransportLayer rtcpTransportLayer) throws IOException {
        Preconditions.checkNotNull("rtpTransportLayer", rtpTransportLayer);
        Preconditions.checkNotNull("rtcpTransportLayer", rtcpTransportLayer);

        // Both transports are stored before either is connected, so a datagram handled right after
        // connecting finds them set for its replies.
        this.rtpTransport = rtpTransportLayer;
        this.rtcpTransport = rtcpTransportLayer;

        rtpTransportLayer.connect(decodeListener);
        rtcpTransportLayer.connect(rawListener);

        // The opening datagram on the RTP transport goes to localAddress, and the one on the RTCP
        // transport goes to remoteAddress.
        sendEmptyPacket(rtpTransportLayer, localAddress);
        sendEmptyPacket(rtcpTransportLayer, remoteAddress);
    }

    /**
     * depacketizer must not be null. It must be set before RTP arrives, because DirectReceiver
     * reads it on every packet.
     */
    public void setDepacketizer(Filter depacketizer) {
        this.depacketizer = depacketizer;
        // clockRate is read only here, so a later change in the depacketizer's rate is not picked
        // up. The rate must be non-zero, because DirectReceiver divides by it.
        this.clockRate = this.depacketizer.getClockRate();
    }

    @Override
    public void setListener(SessionListener receiver) {
        this.receiver = receiver == null ? NO_OP_LISTENER : receiver;
    }

    /**
     * Sends the reason as a text message when an endpoint exists, then closes both transports. start
     * must have run.
     */
    @Override
    public void close(String reason) {
        final StreamEndpoint endpoint = this.endpoint;

        if (endpoint != null) {
            endpoint.sendBye(reason);
        }
        rtpTransport.close();
        rtcpTransport.close();
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void setSendOpeningDatagrams(boolean sendOpeningDatagrams) {
        this.sendOpeningDatagrams = sendOpeningDatagrams;
    }

    /**
     * Returns false, and sends nothing, while no endpoint exists yet.
     */
    public boolean sendApp(int count, String name, ByteArray text) {
        final StreamEndpoint endpoint = this.endpoint;

        if (endpoint == null) {
            return false;
        } else {
            endpoint.sendApp(count, name, text);
            return true;
        }
    }

    @Override
    public ProtocolLayerInfo getInfo() {
        return ProtocolLayers.createLayerInfoFrom(rtpTransport);
    }

    public void setMaxPacketSize(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }

    @Override
    public ProtocolInfo getInputLayer() {
        return rtcpTransport.getStats();
    }

    @Override
    public ProtocolLayerInfo getInputInfo() {
        return ProtocolLayers.createLayerInfoFrom(rtcpTransport);
    }

    /**
     * Resets sequence counting. For a ReorderingReceiver, it also empties the buffer and resets
     * the inner DirectReceiver.
     */
    public void flush() {
        final StreamEndpoint endpoint = this.endpoint;

        if (endpoint != null) {
            endpoint.reset();
        }
    }

    final class RtpDecodeListener implements TransportLayer.DatagramListener {

        public RtpDecodeListener() {
        }

        @Override
        public void onPacket(final long duration, final DatagramPacket result) {
            // The transport's thread only queues the work; parsing, endpoint creation and delivery
            // all run on executor.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Packet packet;
                    try {
                        packet = PacketCodec.parseRtpDatagram(result);
                    } catch (IllegalArgumentException malformed) {
                        // A datagram shorter than its header, extension or padding is dropped.
                        return;
                    }
                    // The first parsed packet fixes the endpoint type from its source port: port
                    // 5004 gives a ReorderingReceiver. A DatagramPacket built without an address,
                    // such as those from RtpTransportLayer, reports port -1 and gets a
                    // DirectReceiver. Either way, the endpoint starts without a reply address.
                    if (endpoint == null) {
                        endpoint = result.getPort() > 255
                                ? new ReorderingReceiver(null, packet.ssrc)
                                : new DirectReceiver(null, packet.ssrc);
                    }
                    // Packets from any other SSRC are dropped. The stream stays locked to the SSRC
                    // the endpoint was created with, whether that came from RTP or from an RTCP
                    // report.
                    if (endpoint.remoteSsrc == packet.ssrc) {
                        endpoint.onPacket(duration, packet);
                    }
                }
            });
        }
    }

    final class RawPacketListener implements TransportLayer.DatagramListener {

        public RawPacketListener() {
        }

        @Override
        public void onPacket(final long duration, final DatagramPacket result) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A source port above 0 makes the datagram's socket address the reply address
                    // for this datagram's messages. Otherwise, replies are built without an
                    // address.
                    PacketCodec.parseCompound(result,
                            new ForwardingSink(duration, result.getPort() > 0
                                    ? result.getSocketAddress()
                                    : null));
                }
            });
        }
    }

    /**
     * Holds the receive state shared by both receivers. It counts packets and sequence wraps for
     * receiver reports, keeps the last sender report and its arrival time, forwards data, app and
     * bye messages to receiver, and writes RTCP packets to address through sendRtcp.
     */
    class StreamEndpoint implements Filter.MediaListener, RtpFrameType, PacketSink {

        private final int ssrc;

        /**
         * Packets seen by onPacket. It is the divisor of the loss fraction and sets the cap on
         * cycles.
         */
        protected long packetCount = 0;

        /**
         * Destination for outgoing RTCP. It stays null until ForwardingSink sets it to the source
         * of a sender report or source description.
         */
        private SocketAddress address;

        private final int remoteSsrc;

        /**
         * Receive time passed to the last onPacket, not an RTP timestamp.
         */
        private long lastTimestamp = Long.MIN_VALUE;

        /**
         * Receive time of the last RTCP datagram that named an SSRC, set by onSsrc. onSenderReport
         * copies it into headerTime.
         */
        private long timeBase = Long.MIN_VALUE;

        private HeaderInfo headerInfo = null;

        private long headerTime = Long.MIN_VALUE;

        private DescriptorListPacket reportBlocks = null;

        private SourceDescription sourceDescription = null;

        /**
         * Last 16-bit sequence number, with the wrap count above it in cycles. Together they form
         * the extended highest sequence number in receiver reports.
         */
        private int lastSequence = 0;

        private int cycles = 0;

        public StreamEndpoint(SocketAddress address, int remoteSsrc) {
            // Subtraction binds before &, and & ~0 keeps every bit, so ssrc is remoteSsrc - 5546.
            // For example, 96 gives -5450.
            this.ssrc = remoteSsrc - 5546 & ~0;
            this.address = address;
            this.remoteSsrc = remoteSsrc;
        }

        @Override
        public int getSsrc() {
            return ssrc;
        }

        @Override
        public void sendApp(int count, String cname, ByteArray mark) {
            sendApp(new NamedDataPacket(ssrc, count, cname, mark));
        }

        @Override
        public void onTick(long idle) {
        }

        @Override
        public void onSsrc(long from, int ssrc) {
            timeBase = from;
        }

        public void onPacket(long timestamp, Packet packet) {
            final int seq = packet.getSequenceNumber();
            final int diff = seq - lastSequence;
            lastSequence = seq;

            lastTimestamp = timestamp;
            ++packetCount;

            // Any drop in sequence number counts as a wrap, but cycles never exceeds one more than
            // the number of full 65536-packet runs received. For example, lastSequence 65535 then
            // seq 3 after 10 packets raises cycles to min(1, 1) = 1, and a second drop before
            // 65536 packets leaves it at min(1, 2) = 1.
            if (diff < 0) {
                cycles = Math.min((int) (packetCount >> 16) + 1, cycles + 1);
            }
        }

        @Override
        public void onData(long from, MediaData data) {
            receiver.onData(from, this, data);
        }

        @Override
        public void onApp(NamedDataPacket senderInfoMessage) {
            receiver.onMessage(this, senderInfoMessage);
        }

        @Override
        public void onBye(SourcesPacket textMessage) {
            receiver.onNotify(this, textMessage);
        }

        @Override
        public void onReceiverReport(DescriptorListPacket reportBlockList) {
        }

        @Override
        public void onSenderReport(HeaderInfo headerInfo) {
            this.headerInfo = headerInfo;
            // Records the arrival of the datagram that carried this report, so a later receiver
            // report can state the delay since it.
            headerTime = this.timeBase;
        }

        @Override
        public void onSourceDescription(SourceDescription sourceDescription) {
            this.sourceDescription = sourceDescription;
        }

        @Override
        public void sendBye(String value) {
            sendTextMessage(new SourcesPacket(ssrc, value));
        }

        public void setAddress(SocketAddress address) {
            this.address = address;
        }

        @Override
        public int getPayloadType() {
            return remoteSsrc;
        }

        /**
         * p is the number of packets counted as lost. The fraction is p * 256 / packetCount, so 5
         * lost of 100 gives 12, and lost keeps only p's low 24 bits. The extended sequence is
         * cycles * 65536 + lastSequence, so cycles 1 and lastSequence 3 give 65539.
         */
        public final void sendReceiverReport(long p) {
            int fraction;
            if (packetCount == 0) {
                fraction = 0;
            } else {
                fraction = (int) ((p << 8) / packetCount);
            }
            final int lost = (int) (0xFFFFFF & (p));
            final int extSeqNum = (cycles << 16) + lastSequence;
            final StreamFormat report;
            // Before any sender report, the five-argument form without the last-report time and
            // delay is used. With a report, 500 ms since its arrival gives a delay of (500 << 16)
            // / 1000 = 32768.
            if (headerInfo == null) {
                report = new StreamFormat(remoteSsrc, fraction, lost, extSeqNum, 0);
            } else {
                // Uses bits 16..47 of the NTP timestamp. The delay is the time since headerTime,
                // a nanoTime value, in units of 1/65536 second.
                report = new StreamFormat(remoteSsrc, fraction, lost, extSeqNum, 0,
                        (int) ((headerInfo.ntpTimestamp >> 16) & 0xFFFFFFFFL),
                        (int) ((((System.nanoTime() - headerTime) / 1000000L) << 16) / 1000L));
            }
            final DescriptorListPacket reportBlockList = new DescriptorListPacket(ssrc, new StreamFormat[]{report});
            // A new scratch array of maxPacketSize bytes is allocated per report, so concurrent
            // sends share no buffer.
            final byte[] scratchpad = new byte[maxPacketSize];
            final int length = PacketCodec.writeReceiverReport(scratchpad, 0, reportBlockList);
            sendRtcp(address, scratchpad, 0, length);
            // Each report is followed by an empty datagram on the RTP transport to localAddress,
            // when sendOpeningDatagrams allows it.
            sendEmptyPacket(rtpTransport, localAddress);
        }

        protected final void sendApp(NamedDataPacket senderInfoMessage) {
            byte[] scratchpad = new byte[maxPacketSize];
            int length = PacketCodec.writeAppPacket(scratchpad, 0, senderInfoMessage);
            sendRtcp(address, scratchpad, 0, length);
        }

        protected final void sendTextMessage(SourcesPacket textMessage) {
            byte[] scratchpad = new byte[maxPacketSize];
            int length = PacketCodec.writeByePacket(scratchpad, 0, textMessage);
            sendRtcp(address, scratchpad, 0, length);
        }

        @Override
        public ProtocolLayerInfo getProtocolLayerInfo() {
            return null;
        }

        @Override
        public long getLastTimestamp() {
            return lastTimestamp;
        }

        @Override
        public DescriptorListPacket getReportBlocks() {
            return reportBlocks;
        }

        /**
         * Clears only sequence counting. The stored sender report, address and timestamps are
         * kept.
         */
        public void reset() {
            lastSequence = 0;
            cycles = 0;
            packetCount = 0;
        }
    }

    /**
     * Extends 32-bit RTP timestamps to 64 bits and passes each packet to depacketizer with
     * milliseconds since the first packet. lastSequence here hides the parent's.
     */
    final class DirectReceiver extends StreamEndpoint {

        /**
         * RTP timestamp of the first packet since reset. The value -1 marks that no packet has
         * arrived yet.
         */
        private long baseTimestamp = -1;

        /**
         * Extended timestamp of the previous packet, compared against to detect wraps.
         */
        private long previousTimestamp = -1;

        private int lastSequence = -1;

        /**
         * Milliseconds of the last packet that depacketizer accepted. The duration passed to read
         * is measured from it.
         */
        private long lastMillis = 0;

        /**
         * Number of timestamp wraps, added to each raw timestamp as wrapCount << 32.
         */
        private long wrapCount = 0;

        private long wrapBase = 0;

        public DirectReceiver(SocketAddress address, int remoteSsrc) {
            super(address, remoteSsrc);
        }

        @Override
        public void onPacket(long duration, Packet packet) {
            super.onPacket(duration, packet);

            long absoluteTimeStamp = packet.getTimestamp() + (wrapCount << 32);
            // The first packet sets lastSequence to its own number, so dropped below is -1 and no
            // loss is reported for it.
            if (baseTimestamp < 0) {
                baseTimestamp = packet.getTimestamp();
                wrapBase = baseTimestamp;
                lastSequence = packet.getSequenceNumber();
            } else if (absoluteTimeStamp != previousTimestamp) {
                // A timestamp more than 2^31 below the previous one is taken as a wrap and raises
                // both counters, and this packet's timestamp, by 2^32. A repeated timestamp skips
                // this check.
                if (absoluteTimeStamp < previousTimestamp - (1L << 31)) {
                    // For example, a previous value of 4294967000 and a new timestamp of 200: 200
                    // is below 4294967000 - 2147483648, so the packet becomes 4294967496.
                    ++wrapCount;
                    wrapBase += 1L << 32;
                    absoluteTimeStamp += 1L << 32;
                }
            }
            final int seq = packet.getSequenceNumber();
            // The sequence gap modulo 65536, minus one. lastSequence 65534 and seq 2 give 4 - 1 =
            // 3 lost, starting at 65535, while a repeated number gives -1 and reports nothing.
            final int dropped = ((seq - lastSequence) & 0xFFFF) - 1;
            if (dropped > 0) {
                depacketizer.onPacketLoss(lastSequence + 1, dropped);
            }
            // Milliseconds since the first packet: at clockRate 90000, a difference of 180000
            // ticks gives 2000 ms.
            long millis = ((absoluteTimeStamp - baseTimestamp) * 1000) / clockRate;
            // read gets the receive time, the milliseconds since the last accepted packet and the
            // milliseconds since the first. lastMillis moves only when read returns more than 0,
            // so a packet it does not take adds its gap to the next packet's duration.
            if (depacketizer.read(duration, millis - lastMillis, millis, packet, this) > 0) {
                lastMillis = millis;
            }
            previousTimestamp = absoluteTimeStamp;
            lastSequence = seq;
        }

        @Override
        public void onSenderReport(HeaderInfo headerInfo) {
            super.onSenderReport(headerInfo);
            // Answers each sender report at once with a report that counts 0 lost.
            sendReceiverReport(0);
        }

        @Override
        public void reset() {
            super.reset();
            baseTimestamp = -1;
            previousTimestamp = -1;
            lastSequence = -1;
            lastMillis = 0;
            wrapCount = 0;
            wrapBase = 0;
        }
    }

    /**
     * Reorders into a 512-slot buffer and feeds packets in order to the inner DirectReceiver,
     * which alone reaches depacketizer.
     */
    final class ReorderingReceiver extends StreamEndpoint {

        private final ReorderingBuffer buffer = new ReorderingBuffer();

        /**
         * Gets each released packet. depacketizer is given direct, not this endpoint, as its media
         * callback.
         */
        private final DirectReceiver direct;
        /**
         * Sequence number of the last packet passed to direct, or -1 before the first. Buffer slot
         * k holds sequence nextSequence + 2 + k.
         */
        private int nextSequence = -1;

        /**
         * Total sequences skipped by forced releases; receiver reports count them as lost.
         */
        private long releasedCount = 0;

        public ReorderingReceiver(SocketAddress address, int remoteSsrc) {
            super(address, remoteSsrc);
            direct = new DirectReceiver(address, remoteSsrc);
        }

        @Override
        public void onPacket(long timestamp, Packet packet) {
            super.onPacket(timestamp, packet);

            final int seq = packet.getSequenceNumber();
            // For example, with nextSequence 10: seq 11 gives 0 and is in order; seq 13 gives 2
            // and goes to slot 1; seq 10 gives -1, which insert ignores; seq 9 gives 65534, which
            // is beyond capacity, so it is dropped.
            final int diff = ((seq - nextSequence) & 0xFFFF) - 1;
            if (nextSequence < 0 || diff == 0) {
                // The first packet, or an in-order one, goes straight to direct. drain then
                // releases the buffered run that follows it and returns the last released number.
                buffer.release(timestamp, packet);
                nextSequence = buffer.drain(timestamp, seq);
            } else if (diff < buffer.getCapacity()) {
                // Holding more than jitterLimit forces the earliest packet out and counts the
                // sequences skipped as lost.
                if (buffer.insert(diff, packet) > jitterLimit) {
                    // releaseFirst returns the last released number, which keeps the slot mapping
                    // valid for the packets still held.
                    nextSequence = buffer.releaseFirst(timestamp);
                }
            }
        }

        @Override
        public void onSenderReport(HeaderInfo headerInfo) {
            super.onSenderReport(headerInfo);
            // Reports releasedCount as lost, where DirectReceiver reports 0.
            sendReceiverReport(releasedCount);
        }

        @Override
        public void setAddress(SocketAddress address) {
            super.setAddress(address);
            // Keeps direct on the same address as this endpoint.
            direct.setAddress(address);
        }

        @Override
        public void reset() {
            super.reset();
            // The buffer and direct are cleared too, so no packet from before the reset is
            // released afterwards.
            buffer.clear();
            direct.reset();
            nextSequence = -1;
            releasedCount = 0;
        }

        /**
         * Has 512 slots by default. Its release hook hands each packet to direct. advance adds the
         * skipped count to releasedCount and tells receiver the running loss total and the packets
         * received.
         */
        final class ReorderingBuffer extends ReorderBuffer {

            public ReorderingBuffer() {
                this(512);
            }

            public ReorderingBuffer(int capacity) {
                super(capacity);
            }

            @Override
            protected void release(long timestamp, Packet packet) {
                direct.onPacket(timestamp, packet);
            }

            @Override
            protected void advance(long duration, int count) {
                releasedCount += count;
                receiver.onPacketLoss(duration, ReorderingReceiver.this, releasedCount, packetCount);
            }
        }
    }

    /**
     * Created per RTCP datagram. target comes from the current endpoint at onSsrc, and
     * earlier messages other than header info and source description are dropped. The receive
     * time, not the timebase argument, is passed on.
     */
    final class ForwardingSink implements PacketSink {

        private final long timestamp;

        private final SocketAddress address;

        /**
         * SSRC from the last onSsrc in this datagram, or 0 if none came. New endpoints take it as
         * their remoteSsrc.
         */
        private int lastValue = 0;

        private PacketSink target = null;

        public ForwardingSink(long timestamp, SocketAddress address) {
            this.timestamp = timestamp;
            this.address = address;
        }

        @Override
        public void onSsrc(long timebase, int ssrc) {
            lastValue = ssrc;
            // target is the session's endpoint whatever its SSRC. A null endpoint drops the rest
            // of this datagram's messages, unless a sender report or source description creates
            // one.
            target = endpoint;
            if (target != null) {
                target.onSsrc(timestamp, ssrc);
            }
        }

        @Override
        public void onApp(NamedDataPacket senderInfoMessage) {
            if (target != null) {
                target.onApp(senderInfoMessage);
            }
        }

        @Override
        public void onBye(SourcesPacket textMessage) {
            if (target != null) {
                target.onBye(textMessage);
            }
        }

        @Override
        public void onReceiverReport(DescriptorListPacket reportBlocks) {
            if (target != null) {
                target.onReceiverReport(reportBlocks);
            }
        }

        @Override
        public void onSenderReport(HeaderInfo headerInfo) {
            if (target == null) {
                // If no onSsrc came first, lastValue is 0. A null address yields a
                // DirectReceiver.
                target = createEndpoint(address, lastValue);
                // Publishing the new endpoint means later RTP is accepted only if its SSRC equals
                // lastValue. If no onSsrc came before this report, target is null, and a new
                // endpoint replaces any existing one.
                endpoint = (StreamEndpoint) target;
            } else {
                ((StreamEndpoint) target).setAddress(address);
            }
            // An existing endpoint's reply address follows the source of the latest sender report,
            // even when that source is null.
            target.onSenderReport(headerInfo);
        }

        @Override
        public void onSourceDescription(SourceDescription sourceDescription) {
            // Follows the same creation and address rules as onSenderReport.
            if (target == null) {
                target = createEndpoint(address, lastValue);
                endpoint = (StreamEndpoint) target;
            } else {
                ((StreamEndpoint) target).setAddress(address);
            }
            target.onSourceDescription(sourceDescription);
        }
    }
}
