/*
 * Converts integers and UTF-8 strings to and from big-endian bytes in two families. Array methods
 * index a caller's buffer and return the count of bytes written. Stream methods go byte by byte
 * and throw EOFException when input ends early. Several public names are aliases that delegate to
 * one implementation, so a change in behavior belongs in the delegated method. sizeOf measures a
 * BodyWriter by running it against a counting stream.
 */
package rtp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Big-endian reads and writes of integers and strings on byte arrays and streams. Array writes
 * return the number of bytes written. Strings are UTF-8.
 */
public final class ByteUtil {

    public static final byte[] CRLF = { '\r', '\n' };
    public static final byte[] LINE_END = CRLF;

    private ByteUtil() {
    }

    // --- arrays ---

    public static int readInt( final byte[] b, final int off ) {
        // The top byte is left unmasked so its sign becomes the sign of the result, while the
        // lower three are masked to stop sign extension. Bytes 0xFF 0xFF 0xFF 0xFE give -2.
        return ( b[off] << 24 ) | ( ( b[off + 1] & 0xFF ) << 16 ) | ( ( b[off + 2] & 0xFF ) << 8 ) | ( b[off + 3] & 0xFF );
    }

    public static int readInt32( final byte[] b, final int off ) {
        return readInt( b, off );
    }

    public static int getInt( final byte[] b, final int off ) {
        return readInt( b, off );
    }

    public static long readLong( final byte[] b, final int off ) {
        // The low half is masked to 32 bits so that a negative low int does not fill the high half
        // with ones.
        return ( (long) readInt( b, off ) << 32 ) | ( readInt( b, off + 4 ) & 0xFFFFFFFFL );
    }

    /** Signed 16 bits. */
    public static int readShort( final byte[] b, final int off ) {
        // Casting to short restores the sign, so 0xFF 0xFE reads as -2 while readUInt16 gives
        // 65534.
        return (short) readUInt16( b, off );
    }

    public static int readUInt16( final byte[] b, final int off ) {
        return ( ( b[off] & 0xFF ) << 8 ) | ( b[off + 1] & 0xFF );
    }

    public static int readUnsignedShort( final byte[] b, final int off ) {
        return readUInt16( b, off );
    }

    public static int readInt16( final byte[] b, final int off ) {
        // Returns the unsigned value, the same as readUInt16.
        return readUInt16( b, off );
    }

    /** Unsigned 16 bits, little-endian. */
    public static int readInt16LE( final byte[] b, final int off ) {
        // Low byte first, so 0x34 0x12 gives 0x1234.
        return ( b[off] & 0xFF ) | ( ( b[off + 1] & 0xFF ) << 8 );
    }

    public static int readUInt24( final byte[] b, final int off ) {
        return ( ( b[off] & 0xFF ) << 16 ) | ( ( b[off + 1] & 0xFF ) << 8 ) | ( b[off + 2] & 0xFF );
    }

    public static int readInt24( final byte[] b, final int off ) {
        return readUInt24( b, off );
    }

    public static String readString( final byte[] b, final int off, final int len ) {
        return new String( b, off, len, StandardCharsets.UTF_8 );
    }

    public static String getString( final byte[] b, final int off, final int len ) {
        return readString( b, off, len );
    }

    public static int writeInt( final byte[] b, final int off, final int v ) {
        // Unsigned shifts with a byte cast keep only the low 8 bits of each part. Exactly four
        // bytes are written, and the caller must leave room for them.
        b[off] = (byte) ( v >>> 24 );
        b[off + 1] = (byte) ( v >>> 16 );
        b[off + 2] = (byte) ( v >>> 8 );
        b[off + 3] = (byte) v;
        return 4;
    }

    public static int writeInt32( final byte[] b, final int off, final int v ) {
        return writeInt( b, off, v );
    }

    public static int putInt( final byte[] b, final int off, final int v ) {
        return writeInt( b, off, v );
    }

    public static int writeLong( final byte[] b, final int off, final long v ) {
        writeInt( b, off, (int) ( v >>> 32 ) );
        writeInt( b, off + 4, (int) v );
        return 8;
    }

    public static int writeShort( final byte[] b, final int off, final int v ) {
        // Only the low 16 bits of v are written, and higher bits are dropped.
        b[off] = (byte) ( v >>> 8 );
        b[off + 1] = (byte) v;
        return 2;
    }

    public static int writeInt16( final byte[] b, final int off, final int v ) {
        return writeShort( b, off, v );
    }

    public static int putShort( final byte[] b, final int off, final int v ) {
        return writeShort( b, off, v );
    }

    public static int writeInt24( final byte[] b, final int off, final int v ) {
        b[off] = (byte) ( v >>> 16 );
        b[off + 1] = (byte) ( v >>> 8 );
        b[off + 2] = (byte) v;
        return 3;
    }

    public static int writeString( final byte[] b, final int off, final String s ) {
        // The caller must reserve the UTF-8 length, not s.length(), and that length is what is
        // returned. byteLength gives it in advance.
        final byte[] bytes = s.getBytes( StandardCharsets.UTF_8 );
        System.arraycopy( bytes, 0, b, off, bytes.length );
        return bytes.length;
    }

    public static int putString( final byte[] b, final int off, final String s ) {
        return writeString( b, off, s );
    }

    public static int byteLength( final String s ) {
        return s.getBytes( StandardCharsets.UTF_8 ).length;
    }

    public static byte[] copyRange( final byte[] b, final int off, final int len ) {
        final byte[] copy = new byte[len];
        System.arraycopy( b, off, copy, 0, len );
        return copy;
    }

    /** Size of what the writer writes; 0 for null. */
    public static int sizeOf( final BodyWriter writer ) {
        if( writer == null ) return 0;
        // A one-element array lets the anonymous stream update the count from inside its methods.
        final int[] count = { 0 };
        try {
            // The writer is run here only for counting. The size holds for a later write only if
            // the writer emits the same bytes each time it runs.
            writer.writeTo( new OutputStream() {
                @Override
                public void write( final int b ) {
                    count[0]++;
                }

                @Override
                public void write( final byte[] b, final int off, final int len ) {
                    count[0] += len;
                }
            } );
        }
        catch( IOException e ) {
            // The counting stream never throws, so an IOException can only come from the writer,
            // and it is rethrown unchecked.
            throw new IllegalStateException( e );
        }
        return count[0];
    }

    // --- streams ---

    private static int readByte( final InputStream in ) throws IOException {
        final int b = in.read();
        if( b < 0 ) throw new EOFException();
        return b;
    }

    public static int readUnsignedShort( final InputStream in ) throws IOException {
        // Java evaluates the left operand first, so the high byte is read before the low byte.
        return ( readByte( in ) << 8 ) | readByte( in );
    }

    public static int readInt24( final InputStream in ) throws IOException {
        return ( readUnsignedShort( in ) << 8 ) | readByte( in );
    }

    public static int readInt( final InputStream in ) throws IOException {
        // Two 16-bit reads, high half first. Shifting the unsigned high half left by 16 makes the
        // result negative when its top bit is set.
        return ( readUnsignedShort( in ) << 16 ) | readUnsignedShort( in );
    }

    public static int readInt32( final InputStream in ) throws IOException {
        return readInt( in );
    }

    public static long readLong( final InputStream in ) throws IOException {
        return ( (long) readInt( in ) << 32 ) | ( readInt( in ) & 0xFFFFFFFFL );
    }

    public static String readString( final InputStream in, final int len ) throws IOException {
        final byte[] b = new byte[len];
        // read may return fewer bytes than asked, so the loop runs until len bytes are in. A -1
        // before that throws EOFException.
        for( int n = 0; n < len; ) {
            final int r = in.read( b, n, len - n );
            if( r < 0 ) throw new EOFException();
            n += r;
        }
        return new String( b, StandardCharsets.UTF_8 );
    }

    public static void writeShort( final OutputStream out, final int v ) throws IOException {
        // OutputStream.write(int) keeps only the low 8 bits, so no masking is needed.
        out.write( v >>> 8 );
        out.write( v );
    }

    public static void writeInt24( final OutputStream out, final int v ) throws IOException {
        out.write( v >>> 16 );
        writeShort( out, v );
    }

    public static void writeInt( final OutputStream out, final int v ) throws IOException {
        writeShort( out, v >>> 16 );
        writeShort( out, v );
    }

    public static void writeInt32( final OutputStream out, final int v ) throws IOException {
        writeInt( out, v );
    }

    public static void writeString( final OutputStream out, final String s ) throws IOException {
        out.write( s.getBytes( StandardCharsets.UTF_8 ) );
    }

    /** A 4-byte length prefix. */
    public static void writeLength( final OutputStream out, final int length ) throws IOException {
        // The prefix is the plain 4-byte big-endian int that writeInt writes.
        writeInt( out, length );
    }
}
