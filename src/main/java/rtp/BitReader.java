/*
 * Operations for consuming a stream bit by bit, with lookahead, skipping and byte alignment.
 */
package rtp;

public interface BitReader {

    int bitsRemaining();

    int peekBits(int n);

    int readBits(int n);

    boolean isByteAligned();

    int peekBit();

    void skipBits(int n);

    void alignToByte();

    int readBit();

    int readByte();
}
