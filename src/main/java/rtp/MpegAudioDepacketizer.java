/*
 * Depacketizes MPEG audio at the fixed static payload type 14. It skips a 4-byte header in each
 * payload and forwards the rest as one AudioCodec.MPGA item per packet, without joining fragments
 * across packets.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.AudioCodec;
import com.quanoria.uv.stream.MediaDataFactory;

import java.util.Map;

public final class MpegAudioDepacketizer
    extends DepacketizerBase
    implements Filter
{

    // Constructors

    public MpegAudioDepacketizer( final int clockRate, final Map< String, String > formatParameters )
    {
        // 14 is the static RTP payload type for MPA, so no type is taken from the caller.
        super( 14, "MPA", clockRate );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        final ArrayPacket array = ( ArrayPacket )header;
        final byte[] data = array.data;
        final int off = array.offset;

        // Four header bytes: two reserved bytes and a two-byte fragment offset, which is not read.
        final int payloadOff = 4;

        final ByteArray payload = header.getPayload( payloadOff );

        out.onData( delay, MediaDataFactory.create( ( int )tick, timestamp, AudioCodec.MPGA, payload ) );

        return 1;
    }
}
