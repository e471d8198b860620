package rtp;

import java.nio.charset.StandardCharsets;

/**
 * Digest helpers.
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    /** Lower-case hex of the digest of the UTF-8 bytes of s; the digest is reset first. */
    public static String hexDigest( final Digest digest, final String s ) {
        final byte[] bytes = s.getBytes( StandardCharsets.UTF_8 );
        digest.reset();
        digest.update( bytes, 0, bytes.length );
        return ByteUtils.toHex( new com.quanoria.io.ByteArray( digest.digest() ) );
    }
}
