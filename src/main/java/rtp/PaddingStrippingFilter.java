package rtp;

public final class PaddingStrippingFilter extends DelegatingFilter implements Filter {

    public PaddingStrippingFilter() {
    }

    public PaddingStrippingFilter(Filter child) {
        super(child);
    }

    @Override
    public int read(long from, long duration, long timestamp, Packet packet, Filter.MediaListener callback) {
        // Any packet that is not an ArrayPacket fails here with ClassCastException.
        ArrayPacket arrayPacket = (ArrayPacket) packet;
        if (arrayPacket.isExtension()) {
            // the last payload byte holds the number of padding bytes
            final int length = arrayPacket.payloadLength;
            // An empty payload has no count byte, so the packet is dropped by returning 0.
            if (length <= 0) {
                return 0;
            }
            // For example, length 100 with a last byte of 4 trims payloadLength to 96. A count above
            // the length drops the packet.
            final int padding = arrayPacket.data[arrayPacket.offset + length - 1] & 0xff;
            if (padding > length) {
                return 0;
            }
            arrayPacket.payloadLength -= padding;
        }
        return super.read(from, duration, timestamp, packet, callback);
    }
}
