/*
 * Reassembles frames from payloads that begin with a 16-bit header and tags them VideoCodec.H263
 * whatever encodingName is given. Bit 10 of the header inserts two zero bytes before the payload.
 * Bit 9 and bits 3..8 add to the number of header bytes skipped. Pieces gather in a FrameAssembler
 * until the marker bit, and a packet loss drops the frame.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.VideoCodec;

import java.util.Map;

public final class NamedDepacketizer
    extends DepacketizerBase
    implements Filter
{

    // Constants

    private static final ByteArray EMPTY_MARKER = new ByteArray( new byte[ 2 ] );

    // State

    private FrameAssembler         frame        = null;

    // Constructors

    public NamedDepacketizer( final int payloadType, final String encodingName, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, encodingName, clockRate );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        final ArrayPacket packet = ( ArrayPacket )header;

        final int word = ByteUtil.readUInt16( packet.data, packet.offset );

        // unit1 is bit 10, align2 is bit 9, and conv3 takes the six bits 3..8.
        final int unit1 = ( word >> 10 ) & 1;
        final int align2 = ( word >> 9 ) & 1;
        final int conv3 = ( word >> 3 ) & 0x3f;

        if( this.frame == null )
        {
            this.frame = new FrameAssembler( tick, timestamp, VideoCodec.H263 );
        }
        if( unit1 != 0 )
        {
            // Two zero bytes go in front of this packet's data when bit 10 is set.
            this.frame.append( EMPTY_MARKER );
        }
        // Word 0x0228 gives align2 1 and conv3 5, so 2+1+5 = 8 bytes are skipped.
        this.frame.append( header.getPayload( 2 + align2 + conv3 ) );
        if( !header.hasMarker() )
        {
            return 0;
        }

        out.onData( delay, this.frame.toMediaData() );

        this.frame = null;

        return 1;
    }

    // IQueueable

    @Override
    public void onPacketLoss( final int from, final int to )
    {
        // Clears the frame so the next packet starts a new one.
        this.frame = null;
    }
}
