/*
 * Incremental hash contract: feed bytes with update, then take the result from digest.
 */
package rtp;

public interface Digest {
    String getAlgorithm();

    void update(byte byt);

    void update(byte[] data, int offset, int length);

    int getDigestLength();

    Digest copy();

    Digest reset();

    byte[] digest();
}
