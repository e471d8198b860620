/*
 * Gathers MP4A-LATM payloads across packets into one FrameAssembler until the marker bit, then
 * emits them as one media item. A packet loss discards the frame in progress.
 */
package rtp;

import java.util.Map;

public final class LatmDepacketizer
    extends DepacketizerBase
    implements Filter
{

    // State

    private FrameAssembler frame = null;

    // Constructors

    public LatmDepacketizer( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "MP4A-LATM", clockRate );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        // The first packet of a frame has its first payload byte skipped; continuation packets are
        // taken whole.
        final int offset = ( this.frame == null ) ? 1 : 0;

        if( this.frame == null )
        {
            this.frame = new FrameAssembler( tick, timestamp, 18837175 );
        }

        this.frame.append( header.getPayload( offset ) );

        if( !header.hasMarker() )
        {
            // No marker means the frame continues in the next packet.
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
        // Prevents the next frame from starting with pieces of the lost one.
        this.frame = null;
    }
}
