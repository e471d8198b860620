/*
 * Computes MD5. The BlockDigest base feeds 64-byte blocks to processBlock, asks computePadLength
 * for the closing bytes, then calls finalizeDigest for the output. Four 32-bit state words carry
 * the chaining value between blocks. init sets those words, reset restores them, and copy
 * duplicates them along with the base state.
 */
package rtp;

/**
 * MD5 (RFC 1321) on the block framework of {@link BlockDigest}.
 */
public final class DefaultBlockDigest extends BlockDigest {

    private static final int[] S = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };
    private static final int[] K = new int[64];

    static {
        // Each constant is the integer part of |sin(i + 1)| times 2^32. The cast through long
        // keeps values above 2^31 intact before they narrow to int.
        for( int i = 0; i < 64; i++ ) K[i] = (int) (long) ( Math.abs( Math.sin( i + 1 ) ) * 4294967296.0 );
    }

    private final int[] state = new int[4];

    public DefaultBlockDigest() {
        super();
        init();
    }

    private DefaultBlockDigest( final DefaultBlockDigest other ) {
        super( other );
        System.arraycopy( other.state, 0, state, 0, 4 );
    }

    private void init() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
    }

    @Override
    public String getAlgorithm() {
        return "MD5";
    }

    @Override
    public int getDigestLength() {
        return 16;
    }

    @Override
    public Digest copy() {
        return new DefaultBlockDigest( this );
    }

    @Override
    public Digest reset() {
        super.reset();
        init();
        return this;
    }

    @Override
    protected int getBlockSize() {
        return 64;
    }

    /** 0x80, zeros up to 56 mod 64, then the message length in bits, little-endian. */
    @Override
    protected int computePadLength( final byte[] buf ) {
        final long total = getTotalBytes();
        // The pad brings total plus pad to 56 mod 64 and always leaves at least one byte for 0x80.
        // For 0 bytes, pad is 56 and 64 is returned; for 56 bytes, pad is 64 and 72 is returned,
        // so buf must hold 72 bytes.
        final int pad = (int) ( ( 55 - total ) & 63 ) + 1;
        buf[0] = (byte) 0x80;
        final long bits = total << 3;
        for( int i = 0; i < 8; i++ ) buf[pad + i] = (byte) ( bits >>> ( 8 * i ) );
        return pad + 8;
    }

    @Override
    protected byte[] finalizeDigest() {
        final byte[] out = new byte[16];
        // Output byte i is byte i & 3 of word i >> 2, little-endian, so out[5] holds bits 8 to 15
        // of state[1].
        for( int i = 0; i < 16; i++ ) out[i] = (byte) ( state[i >> 2] >>> ( 8 * ( i & 3 ) ) );
        return out;
    }

    @Override
    protected void processBlock( final byte[] block, final int offset ) {
        final int[] x = new int[16];
        for( int i = 0; i < 16; i++ ) {
            final int p = offset + 4 * i;
            x[i] = ( block[p] & 0xFF ) | ( block[p + 1] & 0xFF ) << 8 | ( block[p + 2] & 0xFF ) << 16 | ( block[p + 3] & 0xFF ) << 24;
        }
        int a = state[0], b = state[1], c = state[2], d = state[3];
        for( int i = 0; i < 64; i++ ) {
            final int f, g;
            if( i < 16 ) { f = ( b & c ) | ( ~b & d ); g = i; }
            else if( i < 32 ) { f = ( d & b ) | ( ~d & c ); g = ( 5 * i + 1 ) & 15; }
            else if( i < 48 ) { f = b ^ c ^ d; g = ( 3 * i + 5 ) & 15; }
            else { f = c ^ ( b | ~d ); g = ( 7 * i ) & 15; }
            final int t = d;
            d = c;
            c = b;
            // The shift comes from round i >> 4 times four plus i & 3, so i = 17 uses S[5], which
            // is 9.
            b = b + Integer.rotateLeft( a + f + K[i] + x[g], S[( i >> 4 << 2 ) + ( i & 3 )] );
            a = t;
        }
        // Adding back the starting words, wrapping mod 2^32, chains this block into the next one.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }
}
