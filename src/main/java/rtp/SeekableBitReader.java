/*
 * Bit reader that can also move its position back by bits.
 */
package rtp;

public interface SeekableBitReader extends BitReader {
    void rewindBits(int n);
}
