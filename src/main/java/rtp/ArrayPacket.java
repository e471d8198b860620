package rtp;

import com.quanoria.io.ByteArray;

/**
 * The payload is data from offset onward. The inherited payloadLength is its length, so lowering it
 * shortens getPayload and getPayloadBytes.
 */
public class ArrayPacket extends Packet {

    public final byte[] data;

    public final int offset;

    public ArrayPacket(long packedHeader,
                       int ssrc,
                       byte[] data,
                       int offset,
                       int length) {
        super(packedHeader, ssrc, length);
        this.data = data;
        this.offset = offset;
    }

    @Override
    public ByteArray getPayload(int start) {
        // start is relative to offset. For example, payloadLength 96 and start 12 give 84 bytes.
        return new ByteArray(data, offset + start, payloadLength - start);
    }

    @Override
    public ByteArray getPayloadRange(int start, int duration) {
        // This length is taken as given and is not bounded by payloadLength.
        return new ByteArray(data, offset + start, duration);
    }

    @Override
    public ByteArray getPayloadBytes() {
        return new ByteArray(data, offset, payloadLength);
    }
}
