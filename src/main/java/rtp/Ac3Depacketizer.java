/*
 * Rebuilds AC-3 frames from RTP payloads that start with a two-byte header. The low two bits of
 * the first byte give the frame type, and the second byte gives a frame count. Type 0 payloads are
 * forwarded at once. Types 1 and 2 open a FrameAssembler, and type 3 pieces are added to it until
 * the marker bit closes the frame. A packet loss drops any frame still being assembled.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.AudioCodec;
import com.quanoria.uv.stream.MediaDataFactory;

import java.util.Map;

public final class Ac3Depacketizer
    extends DepacketizerBase
    implements Filter
{

    // State

    private FrameAssembler assembler = null;

    // Constructors

    public Ac3Depacketizer( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "AC3", clockRate );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        final ArrayPacket array = ( ArrayPacket )header;

        final byte[] data = array.data;
        final int off = array.offset;

        // Masking with 3 limits type to 0..3, so the switch covers every value.
        final int type = data[ off + 0 ] & 3;
        final int frames = data[ off + 1 ] & 0xff;

        final ByteArray payload = array.getPayload( 2 );

        switch( type )
        {
            // start of a fragmented frame
            case 1:
            // Types 1 and 2 both start a new frame and replace any unfinished assembler.
            case 2:
            {
                this.assembler = new FrameAssembler( tick, timestamp, AudioCodec.AC3 );
                this.assembler.append( payload );

                return 0;
            }
            // continuation of a fragmented frame, completed by the marker
            case 3:
            {
                // A continuation with no start in progress, such as after a loss, is dropped and
                // counted as 0 frames.
                if( this.assembler == null )
                {
                    return 0;
                }

                this.assembler.append( payload );
                // Without the marker more fragments follow, so nothing is emitted yet.
                if( !header.hasMarker() )
                {
                    return 0;
                }

                out.onData( delay, this.assembler.toMediaData() );

                // Cleared so a later stray continuation is ignored and does not join a finished
                // frame.
                this.assembler = null;

                return 1;
            }
            // one or more complete frames
            case 0:
            {
                // Everything after the two-byte header goes out as one media item, even when the
                // header counts several frames.
                out.onData( delay, MediaDataFactory.create( ( int )tick, timestamp, AudioCodec.AC3, payload ) );

                break;
            }
        }

        // Only type 0 reaches here; it reports the frame count from the payload header.
        return frames;
    }

    // IQueueable

    @Override
    public void onPacketLoss( final int from, final int to )
    {
        // Pieces of different frames must not be joined, so the partial frame is discarded.
        this.assembler = null;
    }
}
