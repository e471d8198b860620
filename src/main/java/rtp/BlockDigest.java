/*
 * Supplies the buffering for block hashes. Bytes collect in buffer, each complete block of
 * getBlockSize() bytes goes to processBlock, and totalBytes counts every byte fed. digest() takes
 * padding from computePadLength, feeds it through update, calls finalizeDigest and then resets the
 * instance for reuse.
 */
package rtp;

public abstract class BlockDigest implements Digest {
    private static final byte[] ZEROS = new byte[128];
    private final byte[] buffer;
    private final byte[] scratch;
    private long totalBytes = 0L;

    protected BlockDigest() {
        // getBlockSize() runs before subclass fields are initialized, so it must return a
        // constant. reset copies buffer.length bytes from ZEROS, which caps the block size at 120.
        this.buffer = new byte[getBlockSize() + 8];
        this.scratch = new byte[buffer.length];
    }

    protected BlockDigest(BlockDigest other) {
        this.buffer = other.buffer.clone();
        this.scratch = new byte[buffer.length];
        this.totalBytes = other.totalBytes;
    }

    public static Digest feed(Digest digest, byte[] data) {
        digest.update(data, 0, data.length);
        return digest;
    }

    protected final long getTotalBytes() {
        return totalBytes;
    }

    protected abstract int getBlockSize();

    protected abstract int computePadLength(byte[] buf);

    protected abstract byte[] finalizeDigest();

    protected abstract void processBlock(byte[] block, int offset);

    @Override
    public void update(byte byt) {
        final int size = getBlockSize();
        final int idx = (int) (totalBytes % size);
        totalBytes++;
        buffer[idx] = byt;
        if (idx == size - 1) {
            processBlock(buffer, 0);
        }
    }

    @Override
    public void update(byte[] data, int offset, int length) {
        final int size = getBlockSize();
        // bufAvail is the count of bytes already buffered, and destOffset is the number that
        // completes the block.
        final int bufAvail = (int) (totalBytes % size);
        totalBytes += length;

        int consumed = 0;
        int bufferPos = 0;
        int destOffset = size - bufAvail;
        if (length >= destOffset) {
            System.arraycopy(data, offset, buffer, bufAvail, destOffset);
            processBlock(buffer, 0);
            consumed = destOffset;
            // Full blocks go to processBlock straight from data. Example: size 64, 10 buffered,
            // 150 new: 54 fill the buffer, one block runs from 54, and the last 32 are buffered.
            while (consumed + size - 1 < length) {
                processBlock(data, offset + consumed);
                consumed += size;
            }
        } else {
            bufferPos = bufAvail;
        }
        if (consumed < length) {
            System.arraycopy(data, offset + consumed, buffer, bufferPos, length - consumed);
        }
    }

    @Override
    public Digest reset() {
        System.arraycopy(ZEROS, 0, buffer, 0, buffer.length);
        System.arraycopy(ZEROS, 0, scratch, 0, scratch.length);
        this.totalBytes = 0L;
        return this;
    }

    @Override
    public byte[] digest() {
        System.arraycopy(ZEROS, 0, scratch, 0, scratch.length);
        // computePadLength runs before the padding is fed, so getTotalBytes() there still equals
        // the message length.
        final int n = computePadLength(scratch);
        update(scratch, 0, n);
        final byte[] digest = finalizeDigest();
        reset();
        return digest;
    }
}
