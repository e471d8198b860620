/*
 * Caps how many bytes can be read from a wrapped stream. left counts down with each byte read or
 * skipped; once it reaches zero, reads return -1 without touching the stream below.
 */
package rtp;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most limit bytes of the stream under it, then reports the end.
 */
public final class LimitedInputStream extends FilterInputStream {

    private int left;

    public LimitedInputStream( final InputStream in, final int limit ) {
        super( in );
        this.left = limit;
    }

    @Override
    public int read() throws IOException {
        if( left <= 0 ) return -1;
        final int b = in.read();
        if( b >= 0 ) left--;
        return b;
    }

    @Override
    public int read( final byte[] b, final int off, final int len ) throws IOException {
        if( left <= 0 ) return -1;
        // Clipping the request to left means no byte beyond the limit is taken from the stream
        // below.
        final int n = in.read( b, off, Math.min( len, left ) );
        if( n > 0 ) left -= n;
        return n;
    }

    @Override
    public long skip( final long n ) throws IOException {
        final long skipped = in.skip( Math.min( n, left ) );
        left -= (int) skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return Math.min( in.available(), left );
    }

    @Override
    public boolean markSupported() {
        // Mark and reset would rewind the stream below but not left, so they are reported as
        // unsupported.
        return false;
    }
}
