package com.quanoria.io;

import java.util.Arrays;

/**
 * A window on a byte array: the bytes from offset to offset + length. The array is shared, not
 * copied.
 */
public final class ByteArray {

    public final byte[] array;
    public final int offset;
    public final int length;

    public ByteArray( final byte[] array ) {
        this( array, 0, array.length );
    }

    /** A window on a new zeroed array of the given size. */
    public ByteArray( final int length ) {
        this( new byte[length] );
    }

    public ByteArray( final byte[] array, final int offset, final int length ) {
        if( offset < 0 || length < 0 || offset + length > array.length ) {
            throw new IndexOutOfBoundsException( "offset " + offset + ", length " + length + ", array " + array.length );
        }
        this.array = array;
        this.offset = offset;
        this.length = length;
    }

    /** Copies the window into a new array. */
    public byte[] toArray() {
        return Arrays.copyOfRange( array, offset, offset + length );
    }

    @Override
    public boolean equals( final Object o ) {
        if( o == this ) return true;
        if( !( o instanceof ByteArray ) ) return false;
        final ByteArray that = (ByteArray) o;
        if( that.length != length ) return false;
        for( int i = 0; i < length; i++ ) {
            if( array[offset + i] != that.array[that.offset + i] ) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for( int i = 0; i < length; i++ ) h = 31 * h + array[offset + i];
        return h;
    }

    @Override
    public String toString() {
        return "ByteArray[" + length + "]";
    }
}
