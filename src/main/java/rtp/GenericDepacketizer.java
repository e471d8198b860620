/*
 * StaticPayloadDepacketizer for a caller-named encoding, whose output is tagged AudioCodec.G726
 * whatever name is given.
 */
package rtp;

import com.quanoria.uv.media.core.AudioCodec;

import java.util.Map;

public final class GenericDepacketizer
    extends StaticPayloadDepacketizer
    implements Filter
{

    public GenericDepacketizer( final int payloadType, final String encodingName, final int clockRate, final Map< String, String > formatParameters )
    {
        super( payloadType, encodingName, clockRate, formatParameters, AudioCodec.G726 );
    }
}
