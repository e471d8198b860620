package rtp;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Groups out some handshake transport layer utility methods.
 */
public class HandshakeUtil {

    /** Random source for handshake bytes */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Throws an IO exception.
     *
     * @param exc the cause of the failure
     *
     * @throws IOException
     */
    public static void failHandshake(Exception exc) throws IOException {
        throw new IOException("Handshake phase failure: " + exc.getMessage());
    }

    /**
     * Returns an array of random bytes of the given size.
     *
     * @param size array size
     *
     * @return array of random bytes
     */
    public static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        RANDOM.nextBytes(data);
        return data;
    }

    /**
     * Returns an array of random bytes of the given size.
     *
     * @param size array size
     * @param startIndex index in the array from which random bytes are written
     *
     * @return array of random bytes
     */
    public static byte[] randomBytesFrom(int size, int startIndex) {
        byte[] data = new byte[size];
        for (int i = startIndex; i < size; i++) {
            data[i] = (byte)RANDOM.nextInt(255);
        }
        return data;
    }

}
