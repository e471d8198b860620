/*
 * Carries one RTP or RTCP flow over an interleaved channel of an RtspConnection. connect registers
 * an InterleavedChannelListener for channelId. Incoming channel data becomes an address-less
 * DatagramPacket, stamped with System.nanoTime(), and goes to the listener. send and sendAll write
 * bytes to the sink that the connection attached. close unregisters the channel, after which sends
 * are ignored.
 */
package rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Map;

public final class RtpTransportLayer extends BaseTransportLayer implements TransportLayer {

    private final int channelId;

    private RtspConnection stream = null;

    /**
     * Non-null exactly while connected, which is what isConnected tests.
     */
    private InterleavedChannelListener channel = null;

    private TransportLayer.DatagramListener listener = null;

    public RtpTransportLayer(RtspConnection stream, int channelId) {
        this(null, stream, channelId);
    }

    public RtpTransportLayer(Map<String, Object> options, RtspConnection stream, int channelId) {
        super("rtp", options);
        this.channelId = channelId;
        this.stream = stream;
    }

    @Override
    public void connect(TransportLayer.DatagramListener listener) throws IOException {
        // Only the first call takes effect; later calls keep the first listener.
        if (!isConnected()) {
            this.listener = listener;
            Preconditions.checkNotNull("listener", listener);
            Checks.require("RTSP connection is closed", this.stream);
            stream.setChannelListener(channelId, channel = new InterleavedChannelListener());
        }
    }

    @Override
    public void send(DatagramPacket packet) throws IOException {
        // Does nothing when not connected. The packet's address is ignored and only its bytes are
        // written.
        if (isConnected()) {
            channel.deliver(packet.getData(), packet.getOffset(), packet.getLength());
        }
    }

    @Override
    public void sendAll(DatagramPacket... packets) throws IOException {
        if (isConnected()) {
            for (DatagramPacket packet : packets) {
                channel.deliver(packet.getData(), packet.getOffset(), packet.getLength());
            }
        }
    }

    @Override
    public boolean isConnected() {
        return channel != null;
    }

    @Override
    public void close() {
        if (isConnected()) {
            final RtspConnection stream = this.stream;
            final int channelId = this.channelId;
            // channel is cleared before unregistering, so isConnected turns false and any later
            // send is skipped.
            this.channel = null;
            stream.setChannelListener(channelId, null);
        }
    }

    final class InterleavedChannelListener implements RtspConnection.ChannelListener {

        private RtspConnection.ChannelListener.DataSink sink;

        public InterleavedChannelListener() {
        }

        @Override
        public void attachSink(RtspConnection.ChannelListener.DataSink sink) {
            this.sink = sink;
        }

        @Override
        public void onData(ChannelData data) {
            onReceived(data.length);
            // The receive time is System.nanoTime(), which RtpSession later subtracts from
            // System.nanoTime() for the report delay. The packet has no address, so its port reads
            // -1.
            listener.onPacket(System.nanoTime(), new DatagramPacket(data.data, data.offset, data.length));
        }

        public void deliver(byte[] data, int offset, int length) {
            sink.onBytes(data, offset, length);
            onSent(length);
        }
    }
}
