/*
 * Splits one RTP payload into its AAC access units and hands each unit to the listener with its
 * own timestamp. read takes the 16-bit header-section length in bits and from it the number of
 * 16-bit AU headers. It then walks those headers while moving a data offset past the header
 * section, one unit size at a time. Each unit after the first is placed a further 1024 samples
 * later, converted to milliseconds through clockRate. lastTimestamp keeps the last emitted
 * timestamp across calls, so the first unit's duration is measured from the previous packet.
 */
package rtp;

import com.quanoria.uv.media.core.AudioCodec;
import com.quanoria.uv.stream.MediaDataFactory;

import java.util.Map;

public final class AacAuDepacketizer
    extends DepacketizerBase
    implements Filter
{

    // State

    private long lastTimestamp = 0L;

    // Constructors

    public AacAuDepacketizer( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "mpeg4-generic", clockRate );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        final ArrayPacket array = ( ArrayPacket )header;

        final byte[] data = array.data;
        int off = array.offset;

        // Header section length is given in bits, each header takes 16 bits
        final int bits = ( ( data[ off + 0 ] & 0xFF ) << 8 ) + ( ( data[ off + 1 ] & 0xFF ) << 0 );
        // Each AU header is 16 bits, so a section length of 32 bits gives 2 headers.
        final int count = bits >> 4;

        // Payload offset of the first unit: 2 bytes of section length plus 2 bytes per header,
        // e.g. 6 for two headers.
        int staloff = 2 + ( 2 * count );
        long ts = timestamp;
        long dx = ts - this.lastTimestamp;
        for( int i = 0; i < count - 1; ++i )
        {
            off += 2;
            final int bits2 = ( ( data[ off + 0 ] & 0xFF ) << 8 ) + ( ( data[ off + 1 ] & 0xFF ) << 0 );
            // The upper 13 bits hold the unit size and the low 3 bits an index, which is dropped
            // here.
            final int size = bits2 >> 3;

            out.onData( delay, MediaDataFactory.create( ( int )dx, ts, AudioCodec.AAC, array.getPayloadRange( staloff, size ) ) );

            staloff += size;

            // For unit i+1 at 48000 Hz this adds (i+1)*1024000/48000 ms, truncated, e.g. 21 ms for
            // the second unit.
            final long ts2 = timestamp + ( ( ( i + 1 ) * 1024 * 1000 ) / this.clockRate );

            dx = ts2 - ts;
            ts = ts2;
        }
        // The loop moved off forward count-1 times, so off+2 is the last header; with one header
        // the loop is skipped and this reads the first.
        final int bits2 = ( ( data[ off + 2 + 0 ] & 0xFF ) << 8 ) + ( ( data[ off + 2 + 1 ] & 0xFF ) << 0 );
        final int size = bits2 >> 3;

        // Stored so the next packet's first unit gets its duration measured from this one.
        this.lastTimestamp = ts;

        out.onData( delay, MediaDataFactory.create( ( int )dx, ts, AudioCodec.AAC, array.getPayloadRange( staloff, size ) ) );

        // Returns the number of AU headers, which matches the number of units emitted for count of
        // at least 1.
        return count;
    }
}
