package rtp;

/**
 * Array helpers. Methods taking a destination array fill it and return it (or the count); the
 * caller sizes it.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean isEmpty( final Object[] array ) {
        return array == null || array.length == 0;
    }

    /** Index of the first element equal to value, or -1. */
    public static int indexOf( final Object[] array, final Object value ) {
        for( int i = 0; i < array.length; i++ ) {
            if( value == null ? array[i] == null : value.equals( array[i] ) ) return i;
        }
        return -1;
    }

    /** Index of value itself (==), or -1. */
    public static int identityIndexOf( final Object[] array, final Object value ) {
        for( int i = 0; i < array.length; i++ ) {
            if( array[i] == value ) return i;
        }
        return -1;
    }

    public static boolean contains( final Object[] array, final Object value ) {
        return indexOf( array, value ) >= 0;
    }

    /** dst = src followed by value. */
    public static <T> T[] append( final T[] dst, final T[] src, final T value ) {
        System.arraycopy( src, 0, dst, 0, src.length );
        dst[src.length] = value;
        return dst;
    }

    /** dst = value followed by src. */
    public static <T> T[] prepend( final T[] dst, final T[] src, final T value ) {
        System.arraycopy( src, 0, dst, 1, src.length );
        dst[0] = value;
        return dst;
    }

    /** dst = src without the element at index. */
    public static <T> T[] removeAt( final T[] dst, final T[] src, final int index ) {
        System.arraycopy( src, 0, dst, 0, index );
        System.arraycopy( src, index + 1, dst, index, src.length - index - 1 );
        return dst;
    }

    /** Fills dst from src[offset]. */
    public static <T> T[] copyFrom( final T[] dst, final T[] src, final int offset ) {
        System.arraycopy( src, offset, dst, 0, dst.length );
        return dst;
    }

    /** Copies the elements of src that keep contains into dst, in order; returns their count. */
    public static <T> int retainAll( final T[] dst, final T[] src, final T[] keep ) {
        int n = 0;
        for( final T t : src ) {
            if( contains( keep, t ) ) dst[n++] = t;
        }
        return n;
    }
}
