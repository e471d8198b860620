/*
 * Gathers MPEG-4 video payloads, each one whole, into one FrameAssembler until the marker bit. It
 * then emits them as one VideoCodec.MPEG4 item and clears the frame. A packet loss discards the
 * frame in progress.
 */
package rtp;

import com.quanoria.uv.media.core.VideoCodec;

import java.util.Map;

public final class Mp4vDepacketizer
    extends DepacketizerBase
    implements Filter
{

    // State

    private FrameAssembler frame = null;

    // Constructors

    public Mp4vDepacketizer( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "MP4V-ES", clockRate );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        if( this.frame == null )
        {
            this.frame = new FrameAssembler( tick, timestamp, VideoCodec.MPEG4 );
        }

        this.frame.append( header.getPayloadBytes() );

        if( !header.hasMarker() )
        {
            // Without the marker the frame continues, so 0 units are reported.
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
        // Dropping the partial frame keeps pieces of different frames apart.
        this.frame = null;
    }
}
