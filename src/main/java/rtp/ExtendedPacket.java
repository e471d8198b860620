/*
 * An ArrayPacket that also carries csrcs and an extension, with payload access inherited. Both are
 * kept as passed and returned as the same references, so callers share them with the packet.
 */
package rtp;

import com.quanoria.io.ByteArray;

public final class ExtendedPacket extends ArrayPacket {

    public final int[] csrcs;

    public final ByteArray extension;

    public ExtendedPacket(long packedHeader,
                          int ssrc,
                          int[] csrcs,
                          ByteArray extension,
                          byte[] data,
                          int offset,
                          int length) {
        super(packedHeader, ssrc, data, offset, length);
        this.csrcs = csrcs;
        this.extension = extension;
    }

    @Override
    public final int[] getCsrcs() {
        return csrcs;
    }

    @Override
    public final ByteArray getExtensionBytes() {
        return extension;
    }
}
