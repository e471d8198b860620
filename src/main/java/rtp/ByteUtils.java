package rtp;

import com.quanoria.io.ByteArray;

/**
 * Line, search, hex and concatenation helpers on byte arrays.
 */
public final class ByteUtils {

    public static final byte[] EMPTY = new byte[0];

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Receives one line without its CR LF or LF; returning false stops the walk. */
    public interface LineHandler {
        boolean accept( byte[] buf, int offset, int length );
    }

    private ByteUtils() {
    }

    /**
     * Passes each LF-terminated line of buf[offset, offset + length) to the handler, until it
     * returns false. A trailing unterminated part is not passed.
     *
     * @return the offset just after the last line passed
     */
    public static int forEachLine( final byte[] buf, final int offset, final int length, final LineHandler handler ) {
        final int end = offset + length;
        int start = offset;
        for( int lf = indexOfByte( (byte) '\n', buf, start, end ); lf >= 0; lf = indexOfByte( (byte) '\n', buf, start, end ) ) {
            final int lineEnd = lf > start && buf[lf - 1] == '\r' ? lf - 1 : lf;
            final boolean more = handler.accept( buf, start, lineEnd - start );
            start = lf + 1;
            if( !more ) break;
        }
        return start;
    }

    /** Passes every line to the handler, the last one even without a line end. */
    public static void forEachLine( final ByteArray bytes, final LineHandler handler ) {
        final int end = bytes.offset + bytes.length;
        final int[] stopped = { 0 };
        final int next = forEachLine( bytes.array, bytes.offset, bytes.length, new LineHandler() {
            @Override
            public boolean accept( final byte[] buf, final int offset, final int length ) {
                final boolean more = handler.accept( buf, offset, length );
                if( !more ) stopped[0] = 1;
                return more;
            }
        } );
        if( stopped[0] == 0 && next < end ) {
            final int lineEnd = bytes.array[end - 1] == '\r' ? end - 1 : end;
            handler.accept( bytes.array, next, lineEnd - next );
        }
    }

    /** Index of the first b in buf[from, to), or -1. */
    public static int indexOfByte( final byte b, final byte[] buf, final int from, final int to ) {
        for( int i = from; i < to; i++ ) {
            if( buf[i] == b ) return i;
        }
        return -1;
    }

    /** Whether buf at offset starts with one of the prefixes. */
    public static boolean startsWithAny( final byte[] buf, final int offset, final byte[][] prefixes ) {
        for( final byte[] prefix : prefixes ) {
            if( offset + prefix.length <= buf.length ) {
                int i = 0;
                while( i < prefix.length && buf[offset + i] == prefix[i] ) i++;
                if( i == prefix.length ) return true;
            }
        }
        return false;
    }

    public static String toHex( final ByteArray bytes ) {
        return toHexString( bytes, "", "" );
    }

    /** Each byte as prefix followed by two lower-case hex digits, the bytes joined by separator. */
    public static String toHexString( final ByteArray bytes, final String prefix, final String separator ) {
        final StringBuilder sb = new StringBuilder( bytes.length * ( 2 + prefix.length() + separator.length() ) );
        for( int i = 0; i < bytes.length; i++ ) {
            if( i > 0 ) sb.append( separator );
            final int b = bytes.array[bytes.offset + i] & 0xFF;
            sb.append( prefix ).append( HEX[b >> 4] ).append( HEX[b & 15] );
        }
        return sb.toString();
    }

    /** @throws IllegalArgumentException for an odd length or a non-hex digit */
    public static byte[] fromHex( final String hex ) {
        if( ( hex.length() & 1 ) != 0 ) throw new IllegalArgumentException( "Odd hex length: " + hex );
        final byte[] b = new byte[hex.length() / 2];
        for( int i = 0; i < b.length; i++ ) {
            final int hi = Character.digit( hex.charAt( 2 * i ), 16 ), lo = Character.digit( hex.charAt( 2 * i + 1 ), 16 );
            if( hi < 0 || lo < 0 ) throw new IllegalArgumentException( "Not hex: " + hex );
            b[i] = (byte) ( ( hi << 4 ) | lo );
        }
        return b;
    }

    public static byte[] concat( final byte[] a, final byte[] b ) {
        final byte[] c = new byte[a.length + b.length];
        System.arraycopy( a, 0, c, 0, a.length );
        System.arraycopy( b, 0, c, a.length, b.length );
        return c;
    }

    public static long totalLength( final ByteArray[] arrays ) {
        long total = 0;
        for( final ByteArray a : arrays ) total += a.length;
        return total;
    }
}
