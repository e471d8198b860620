/*
 * OutputStream over a caller's array that writes from a fixed offset onward and refuses, with
 * IOException, any write that would pass the array's end. size counts bytes written from offset.
 */
package rtp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a given array from an offset. Writing past its end throws IOException.
 */
public final class ArrayOutputStream extends OutputStream {

    private final byte[] array;
    private final int offset;
    private int count = 0;

    public ArrayOutputStream( final byte[] array, final int offset ) {
        this.array = array;
        this.offset = offset;
    }

    @Override
    public void write( final int b ) throws IOException {
        if( offset + count >= array.length ) throw new IOException( "Array is full" );
        array[offset + count++] = (byte) b;
    }

    @Override
    public void write( final byte[] b, final int off, final int len ) throws IOException {
        // The whole block is checked before copying, so a write that does not fit leaves both the
        // array and count unchanged.
        if( offset + count + len > array.length ) throw new IOException( "Array is full" );
        System.arraycopy( b, off, array, offset + count, len );
        count += len;
    }

    /** Bytes written so far. */
    public int size() {
        return count;
    }
}
