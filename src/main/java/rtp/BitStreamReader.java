/*
 * Reads bits most significant first from a byte array. Its position is an absolute index pos plus
 * bitPos, the count of bits already used from the byte at pos, and that byte is cached in curByte.
 * Every moving method updates all three together, and rewindBits can move them backward. peekBits
 * works on local copies and leaves them untouched.
 */
package rtp;

import com.quanoria.io.ByteArray;

public final class BitStreamReader implements SeekableBitReader {
    private final byte[] data;
    private final int start;
    private final int limit;
    private int pos;
    private byte bitPos;
    private byte curByte;

    public BitStreamReader(ByteArray source) {
        this(source.array, source.offset, source.length);
    }

    public BitStreamReader(byte[] source) {
        this(source, 0, source.length);
    }

    public BitStreamReader(byte[] source, int offset, int length) {
        this.data = source;
        this.start = offset;
        this.limit = Math.min(length, source.length - offset);
        this.pos = start;
        this.bitPos = 0;
        // The first byte is loaded at once, so offset must index an existing byte even when length
        // is 0.
        this.curByte = data[pos];
    }

    @Override
    public int bitsRemaining() {
        // start + limit is the end index. Example: start 2, limit 4, pos 3 and bitPos 5 give 3 × 8
        // − 5 = 19.
        return ((limit + start - pos) << 3) - bitPos;
    }

    @Override
    public int peekBits(int numBits) {
        byte offset = this.bitPos;
        int index = this.pos;
        int result = 0;
        // whole bytes
        while (numBits > 8) {
            // Mid-byte, each step joins the low 8 − offset bits of one byte, shifted up by offset,
            // to the top offset bits of the next byte.
            result = (result << 8) + ((offset == 0 ? (int) data[index] :
                ((data[index] & (1 << (8 - offset)) - 1) << offset) + (data[index + 1] >> (8 - offset) & (1 << offset) - 1)) & 0xff);
            numBits -= 8;
            ++index;
        }
        // remaining bits
        result <<= numBits;
        // i is the number of bits left in the byte after the tail. Zero means the tail ends on the
        // byte boundary; a negative value means it runs into the next byte.
        int i = 8 - (offset + numBits);
        if (i == 0)
            return result + (data[index] & (1 << numBits) - 1);
        if (i > 0)
            return result + (data[index] >> i & (1 << numBits) - 1);
        // Example: offset 6 and 4 bits give i = −2, so this byte's low 2 bits shift left 2 and the
        // next byte's top 2 bits fill the rest.
        return result + (((1 << 8 - offset) - 1 & data[index]) << -i) +
            ((1 << -i) - 1 & data[++index] >> (i + 8));
    }

    @Override
    public int readBits(int numBits) {
        int result = 0;

        // bytes
        while (numBits > 8) {
            result <<= 8;
            numBits -= 8;
            if (bitPos == 0) {
                result += (curByte & 0xff);
                curByte = data[++pos];
            } else {
                result += ((curByte & (1 << (8 - bitPos)) - 1) << bitPos);
                curByte = data[++pos];
                result += (curByte >> (8 - bitPos) & (1 << bitPos) - 1);
            }
        }
        // bits
        result <<= numBits;
        int i = 8 - (bitPos + numBits);

        if (i == 0) {
            result += curByte & (1 << numBits) - 1;
            this.bitPos = 0;
            // The next byte is loaded only if it exists, so consuming the array's final bit does
            // not throw.
            if (++pos < data.length) {
                curByte = data[pos];
            }
        } else if (i >= 0) {
            result += curByte >> i & (1 << numBits) - 1;
            this.bitPos += numBits;
        } else {
            // The mask uses bitPos before the next line updates it, so these two lines cannot be
            // swapped.
            result += ((curByte & (1 << (8 - bitPos)) - 1) << -i);
            this.bitPos = (byte) ((bitPos + numBits) & 0x07);
            curByte = data[++pos];
            result += curByte >> (i + 8) & (1 << -i) - 1;
        }
        return result;
    }

    @Override
    public boolean isByteAligned() {
        return bitPos == 0;
    }

    @Override
    public int peekBit() {
        return curByte >> (7 - bitPos) & 0x01;
    }

    @Override
    public void skipBits(int numBits) {
        // Example: bitPos 6 and a skip of 11 give bitPos 9 and pos + 1; the carry turns that into
        // bitPos 1 and pos + 2.
        bitPos += numBits & 0x07;
        pos += numBits >> 3;
        if (bitPos > 7) {
            bitPos -= 8;
            pos++;
        }
        curByte = data[pos];
    }

    @Override
    public void alignToByte() {
        if (bitPos != 0) {
            bitPos = 0;
            if (++pos < data.length) {
                curByte = data[pos];
            }
        }
    }

    @Override
    public void rewindBits(int numBits) {
        // Example: bitPos 2 and a rewind of 5 give −3, which the borrow turns into bitPos 5 at pos
        // − 1.
        bitPos -= numBits & 0x07;
        pos -= numBits >> 3;
        if (bitPos < 0) {
            bitPos += 8;
            --pos;
        }
        curByte = data[pos];
    }

    @Override
    public int readBit() {
        int result = curByte >> (7 - bitPos) & 0x01;
        if (++bitPos > 7) {
            bitPos = 0;
            if (++pos < data.length) {
                curByte = data[pos];
            }
        }
        return result;
    }

    @Override
    public int readByte() {
        if (this.bitPos == 0) {
            int result = curByte & 0xff;
            if (++pos < data.length) {
                curByte = data[pos];
            }
            return result;
        } else {
            int result = ((curByte & (1 << (8 - bitPos)) - 1) << bitPos);
            curByte = data[++pos];
            return (result + (((curByte & 0xff) >> (8 - bitPos)) & 0xff)) & 0xff;
        }
    }
}
