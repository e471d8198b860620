/*
 * StaticPayloadDepacketizer for MP2T payloads, whose output is tagged StreamCodec.MPEG_TS.
 */
package rtp;

import com.quanoria.uv.media.core.StreamCodec;

import java.util.Map;

public final class MpegTsDepacketizer
    extends StaticPayloadDepacketizer
    implements Filter
{

    // Constructors

    public MpegTsDepacketizer( final int payloadType, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, "MP2T", clockRate, formatParameters, StreamCodec.MPEG_TS );
    }
}
