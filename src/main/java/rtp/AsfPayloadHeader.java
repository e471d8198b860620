/*
 * Parses the header of an ASF RTP payload: a flags byte, a 24-bit size, and then up to three
 * optional 32-bit fields. These fields are present when flag bits 5, 4 and 3 are set, in that
 * order. parse reads them one after another, moving an offset, and any absent field is 0. The
 * accessors test bits 7 and 6, and getHeaderLength works out the byte length from the same bits
 * 5..3.
 */
package rtp;

public final class AsfPayloadHeader
{

    // Fields

    public final int flags;
    public final int size;
    public final int timestamp;
    public final int extensionA;
    public final int extensionB;

    // Constructors

    public AsfPayloadHeader( final int flags, final int size )
    {
        // Optional fields left at 0, as parse leaves them when their flag is clear.
        this( flags, size, 0, 0, 0 );
    }

    public AsfPayloadHeader( final int flags, final int size, final int timestamp, final int extensionA, final int extensionB )
    {
        this.flags = flags;
        this.size = size;
        this.timestamp = timestamp;
        this.extensionA = extensionA;
        this.extensionB = extensionB;

        return;
    }

    // Static Methods

    public static AsfPayloadHeader parse( final byte[] data, final int off )
    {
        int next = off;

        // The byte is sign-extended, but each flag test shifts and then masks with & 1, so bits
        // 0..7 still read correctly.
        final int flags = data[ next ];
        ++next;

        // The 24-bit size follows the flags byte directly.
        final int size = ByteUtil.readUInt24( data, next );
        next += 3;

        final int timestamp;
        {
            // Bit 5 marks the timestamp field; its presence shifts where the later fields start.
            if( ( flags >> 5 & 1 ) != 0 )
            {
                timestamp = ByteUtil.readInt( data, next );
                next += 4;
            }
            else
            {
                timestamp = 0;
            }
        }

        final int extensionA;
        {
            if( ( flags >> 4 & 1 ) != 0 )
            {
                extensionA = ByteUtil.readInt( data, next );
                next += 4;
            }
            else
            {
                extensionA = 0;
            }
        }

        final int extensionB;
        {
            if( ( flags >> 3 & 1 ) != 0 )
            {
                // The offset is not advanced because no field follows this one.
                extensionB = ByteUtil.readInt( data, next );
            }
            else
            {
                extensionB = 0;
            }
        }

        return new AsfPayloadHeader( flags, size, timestamp, extensionA, extensionB );
    }

    // Accessors

    public final boolean hasExtension()
    {
        // Tests bit 7 of the flags.
        return ( this.flags >> 7 & 1 ) != 0;
    }

    public final boolean isFragment()
    {
        return ( this.flags >> 6 & 1 ) != 0;
    }

    // Four fixed bytes plus four for each optional field flagged in bits 5..3
    public int getHeaderLength()
    {
        // Example: flags 0x28 gives 4 * (1 + 0 + 1 + 1) = 12 bytes.
        return 4 * ( ( this.flags >> 5 & 1 ) + ( this.flags >> 4 & 1 ) + ( this.flags >> 3 & 1 ) + 1 );
    }
}
