package rtp;

import com.quanoria.io.ByteArray;

import java.io.ByteArrayInputStream;

/**
 * Reads the bytes of a window on an array.
 */
public final class ArrayInputStream extends ByteArrayInputStream {

    public ArrayInputStream( final ByteArray bytes ) {
        this( bytes.array, bytes.offset, bytes.length );
    }

    public ArrayInputStream( final byte[] buf, final int offset, final int length ) {
        super( buf, offset, length );
    }
}
