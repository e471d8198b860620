package rtp;

/**
 * Licence key check of the RTSP client (RtspClient.connect, right after OPTIONS).
 *
 * This check refuses every key. No key is made for it and nothing passes it: verifyChecksum
 * always throws IllegalArgumentException.
 */
public final class PackedText {

    private PackedText() {
    }

    /**
     * @throws IllegalArgumentException always: the key is refused
     */
    public static void verifyChecksum( final byte[] data, final int block, final int rounds, final int[] permutation ) {
        throw new IllegalArgumentException( "RTSP licence refused" );
    }
}
