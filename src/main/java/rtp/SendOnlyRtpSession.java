/*
 * Sends RTP and RTCP for one outgoing stream and listens only to RTCP. start connects a listener
 * that discards incoming RTP and one that parses RTCP on executor, then creates the single
 * SendingEndpoint. Parsed app, bye and receiver report messages reach that endpoint through
 * SenderForwardingSink, and app and bye go on to the SessionListener. setExecutor must come before
 * RTCP arrives, and start must come before sending or closing.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.ProtocolLayerInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;

public final class SendOnlyRtpSession implements Session {

    /**
     * Incoming RTP is accepted and discarded.
     */
    private final NullPacketListener rtpListener = new NullPacketListener();

    private final SenderPacketListener rtcpListener = new SenderPacketListener();

    private final InetSocketAddress localAddress;

    private final InetSocketAddress remoteAddress;

    private TransportLayer rtpTransport = null;

    private TransportLayer rtcpTransport = null;

    private SessionListener receiver = NO_OP_LISTENER;

    /**
     * Set by start and read by executor tasks and caller threads. Until then, sendApp returns
     * false and incoming RTCP messages are dropped.
     */
    private volatile SendingEndpoint senderEndpoint = null;

    /**
     * Size of the scratch array allocated for each outgoing RTCP packet.
     */
    private volatile int packetSize = RtpConstants.MAX_PACKET_SIZE;

    /**
     * SSRC placed in the endpoint and in outgoing app and bye packets. Nothing in this class
     * assigns it after the initializer, so it stays 0.
     */
    private int ssrc = 0;

    private ExecutorService executor = null;

    private OutputFilter sink = null;

    public SendOnlyRtpSession() {
        this(null, null);
    }

    public SendOnlyRtpSession(InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
    }

    @Override
    public ProtocolInfo getOutputLayer() {
        return rtpTransport.getStats();
    }

    public void setMaxPacketSize(int maxPacketSize) {
        this.packetSize = maxPacketSize;
    }

    @Override
    public void onTime(long idle) {
        final SendingEndpoint senderEndpoint = this.senderEndpoint;

        if (senderEndpoint != null) {
            senderEndpoint.onTick(idle);
        }
    }

    @Override
    public void start(TransportLayer rtpTransportLayer,
                      TransportLayer rtcpTransportLayer) throws IOException {
        Preconditions.checkNotNull("rtpTransportLayer", rtpTransportLayer);
        Preconditions.checkNotNull("rtcpTransportLayer", rtcpTransportLayer);

        this.rtpTransport = rtpTransportLayer;
        this.rtcpTransport = rtcpTransportLayer;

        rtpTransportLayer.connect(rtpListener);
        rtcpTransportLayer.connect(rtcpListener);
        // Both the RTP and the RTCP destination are remoteAddress. The endpoint is created after
        // connect, so RTCP handled in between finds no endpoint and its messages are dropped.
        senderEndpoint = new SendingEndpoint(remoteAddress, remoteAddress, ssrc);
    }

    public void setSink(OutputFilter sink) {
        this.sink = sink;
    }

    @Override
    public void setListener(SessionListener receiver) {
        this.receiver = receiver == null ? NO_OP_LISTENER : receiver;
    }

    /**
     * Unlike RtpSession.close, no bye is sent first; only the transports are closed.
     */
    @Override
    public void close(String reason) {
        rtpTransport.close();
        rtcpTransport.close();
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * A null remote builds a DatagramPacket without an address. Failures are printed to standard
     * error and not rethrown, so the caller cannot tell that a send failed.
     */
    public void sendRtcp(byte[] data, int offset, int length, SocketAddress remote) {
        try {
            final DatagramPacket packet;
            if (remote == null) {
                packet = new DatagramPacket(data, offset, length);
            } else {
                packet = new DatagramPacket(data, offset, length, remote);
            }
            rtcpTransport.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false before start has created the endpoint.
     */
    public boolean sendApp(int count, String name, ByteArray text) {
        final SendingEndpoint endpoint = this.senderEndpoint;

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

    @Override
    public ProtocolInfo getInputLayer() {
        return rtcpTransport.getStats();
    }

    @Override
    public ProtocolLayerInfo getInputInfo() {
        return ProtocolLayers.createLayerInfoFrom(rtcpTransport);
    }

    public void flush() {
        final SendingEndpoint endpoint = this.senderEndpoint;

        if (endpoint != null) {
            endpoint.reset();
        }
    }

    final class NullPacketListener implements TransportLayer.DatagramListener {

        public NullPacketListener() {
        }

        @Override
        public void onPacket(long timestamp, DatagramPacket packet) {
        }
    }

    final class SenderPacketListener implements TransportLayer.DatagramListener {

        public SenderPacketListener() {
        }

        @Override
        public void onPacket(final long timestamp, final DatagramPacket packet) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Parsing runs on executor. A source port above 0 is passed as the sink's
                    // address; otherwise null is passed.
                    PacketCodec.parseCompound(packet,
                            new SenderForwardingSink(timestamp, packet.getPort() > 0
                                    ? packet.getSocketAddress()
                                    : null));
                }
            });
        }
    }

    /**
     * target comes only from senderEndpoint at onSsrc. Header info and source descriptions
     * are dropped, and no endpoint is created here.
     */
    final class SenderForwardingSink implements PacketSink {

        private final long timestamp;

        private final SocketAddress address;

        private int lastValue = 0;

        /**
         * Taken from senderEndpoint at each onSsrc, whatever the SSRC. Messages before the first
         * onSsrc of a datagram are dropped.
         */
        private PacketSink target = null;

        public SenderForwardingSink(long timestamp, SocketAddress address) {
            this.timestamp = timestamp;
            this.address = address;
        }

        @Override
        public void onSsrc(long timebase, int ssrc) {
            lastValue = ssrc;
            target = senderEndpoint;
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
        }

        @Override
        public void onSourceDescription(SourceDescription sourceDescription) {
        }
    }

    /**
     * Sending side of the session. It sends RTP through sendPacket to rtpAddress, and app and bye
     * messages through sendRtcp to rtcpAddress. It passes incoming app and bye messages to
     * receiver with itself as the source.
     */
    final class SendingEndpoint implements Session.RecordWriter, PacketSink {

        private final SocketAddress rtpAddress;

        private final SocketAddress rtcpAddress;

        private int payloadType;

        /**
         * Receive time of the last RTCP datagram that named an SSRC, returned by getLastTimestamp.
         * It stays -1 until one arrives.
         */
        private long timeBase = -1;

        private int ssrc;

        public SendingEndpoint(SocketAddress rtpAddress, SocketAddress rtcpAddress, int ssrc) {
            this.rtpAddress = rtpAddress;
            this.rtcpAddress = rtcpAddress;
            this.ssrc = ssrc;
        }

        @Override
        public int getSsrc() {
            return ssrc;
        }

        @Override
        public void sendApp(int count, String cname, ByteArray mark) {
            // Uses the session's ssrc field, which start also gave to this endpoint.
            sendApp(new NamedDataPacket(SendOnlyRtpSession.this.ssrc, count, cname, mark));
        }

        @Override
        public void onTick(long idle) {

        }

        @Override
        public void onSsrc(long from, int ssrc) {
            timeBase = from;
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
            // Receiver reports are printed to standard output and not passed to receiver.
            System.out.println("Receiver#onReceiverReport: " + reportBlockList);
        }

        @Override
        public void onSenderReport(HeaderInfo headerInfo) {

        }

        @Override
        public void onSourceDescription(SourceDescription sourceDescription) {

        }

        @Override
        public void sendPacket(ByteArray packet) throws IOException {
            // Sends one datagram per call to rtpAddress. An IOException from the transport reaches
            // the caller, unlike failures in RTCP sends.
            rtpTransport.send(new DatagramPacket(packet.array, packet.offset, packet.length, rtpAddress));
        }

        @Override
        public void sendBye(String value) {
            sendTextMessage(new SourcesPacket(SendOnlyRtpSession.this.ssrc, value));
        }

        @Override
        public final int getPayloadType() {
            return payloadType;
        }

        protected final void sendApp(NamedDataPacket senderInfoMessage) {
            // A new scratch array of packetSize bytes is allocated per message, so concurrent
            // sends share no buffer.
            byte[] scratchpad = new byte[packetSize];
            int length = PacketCodec.writeAppPacket(scratchpad, 0, senderInfoMessage);
            sendRtcp(scratchpad, 0, length, rtcpAddress);
        }

        protected final void sendTextMessage(SourcesPacket textMessage) {
            byte[] scratchpad = new byte[packetSize];
            int length = PacketCodec.writeByePacket(scratchpad, 0, textMessage);
            sendRtcp(scratchpad, 0, length, rtcpAddress);
        }

        @Override
        public ProtocolLayerInfo getProtocolLayerInfo() {
            return null;
        }

        @Override
        public long getLastTimestamp() {
            return timeBase;
        }

        @Override
        public HeaderInfo getHeaderInfo() {
            return null;
        }

        public void reset() {

        }

        protected final void release() {

        }
    }
}
