/*
 * Strips the ASF payload-format header from each RTP payload and forwards the rest as one ASF
 * media item, reporting one unit per packet. The header length comes from the flags parsed by
 * AsfPayloadHeader.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.StreamCodec;
import com.quanoria.uv.stream.MediaDataFactory;

import java.util.Map;

public final class AsfDepacketizer
    extends DepacketizerBase
    implements Filter
{

    // Constructors

    public AsfDepacketizer( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "x-asf-pf", clockRate );
    }

    // Filter

    @Override
    public int read( final long delay, final long tick, final long timestamp, final Packet header, final Filter.MediaListener out )
    {
        final ArrayPacket array = ( ArrayPacket )header;
        final byte[] data = array.data;
        final int off = array.offset;
        final AsfPayloadHeader asfHeader = AsfPayloadHeader.parse( data, off );

        // For example, flags with bits 5 and 3 set make this 12, so the first 12 bytes are
        // skipped.
        final int count = asfHeader.getHeaderLength();

        final ByteArray payload = array.getPayload( count );

        out.onData( delay, MediaDataFactory.create( ( int )tick, timestamp, StreamCodec.ASF, payload ) );

        return 1;
    }
}
