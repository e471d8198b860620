/*
 * Reads a 16-bit header-section length in bits and takes each AU header as one byte, so for
 * example 24 bits gives 3 headers. It walks those headers, splitting each byte into a 2-bit size
 * and a 6-bit index and adding the index to a data offset. It returns the header count and calls
 * no listener.
 */
package rtp;

import java.util.Map;

public final class AuHeaderDepacketizer
    extends DepacketizerBase
    implements Filter
{

    // Constructors

    public AuHeaderDepacketizer( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "mpeg4-generic", clockRate );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        final ArrayPacket array = ( ArrayPacket )header;

        final byte[] data = array.data;
        final int off = array.offset;

        final int count = ByteUtil.readUInt16( data, off ) / 8;

        // Unit data starts after the 2-byte length and one byte per header.
        int dataoff = off + 2 + ( count * 1 );
        int headoff = off + 2;

        for( int i = 0; i < count; ++i )
        {
            final int chunk = data[ headoff ] & 0xFF;

            final int size = chunk & 0x3;
            final int index = chunk >> 2;

            dataoff += index;

            ++headoff;
        }

        return count;
    }
}
