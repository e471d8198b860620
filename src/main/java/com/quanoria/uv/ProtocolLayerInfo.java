/*
 * Immutable snapshot of a protocol layer's traffic: bytes read and written, counts received and
 * sent, and running byte totals, which toString prints as current/total pairs.
 */
package com.quanoria.uv;

/**
 * Traffic figures of a protocol layer.
 */
public final class ProtocolLayerInfo {

    public final long bytesRead;
    public final long bytesWritten;
    public final long received;
    public final long sent;
    public final long totalBytesRead;
    public final long totalBytesWritten;

    /**
     * The totals take the given byte counts, so new ProtocolLayerInfo(10, 20, 1, 2) prints as read
     * 10/10, written 20/20, received 1, sent 2.
     */
    public ProtocolLayerInfo( final long bytesRead, final long bytesWritten, final long received, final long sent ) {
        this( bytesRead, bytesWritten, received, sent, bytesRead, bytesWritten );
    }

    public ProtocolLayerInfo( final long bytesRead, final long bytesWritten, final long received, final long sent,
                              final long totalBytesRead, final long totalBytesWritten ) {
        this.bytesRead = bytesRead;
        this.bytesWritten = bytesWritten;
        this.received = received;
        this.sent = sent;
        this.totalBytesRead = totalBytesRead;
        this.totalBytesWritten = totalBytesWritten;
    }

    @Override
    public String toString() {
        return "read " + bytesRead + "/" + totalBytesRead + ", written " + bytesWritten + "/" + totalBytesWritten
               + ", received " + received + ", sent " + sent;
    }
}
