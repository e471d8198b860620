package rtp;

import com.quanoria.io.ByteArray;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Standard Base64 (RFC 4648) with padding.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode( final byte[] data ) {
        return Base64.getEncoder().encodeToString( data );
    }

    public static String encode( final ByteArray data ) {
        return encode( data.toArray() );
    }

    /** UTF-8 bytes of the string. */
    public static String encode( final String s ) {
        return encode( s.getBytes( StandardCharsets.UTF_8 ) );
    }

    /** @throws IllegalArgumentException if s is not Base64 */
    public static byte[] decode( final String s ) {
        return Base64.getDecoder().decode( s );
    }
}
