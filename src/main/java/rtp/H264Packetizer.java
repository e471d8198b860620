/*
 * Describes an H.264 stream for SDP at the base class's default clock rate. getFormatParameters
 * takes the SPS and PPS out of the stored parameter sets through VideoCodecUtils. From them it
 * builds packetization-mode, profile-level-id and sprop-parameter-sets. packetize returns null.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.util.Iterator;
import java.util.Map;

public final class H264Packetizer
    extends RtpPacketizerBase
{

    // State

    private final byte[] parameterSets;

    // Constructors

    public H264Packetizer( final int payloadType, final byte[] parameterSets )
    {
        super( payloadType, "H264" );

        // Parameter sets kept for building the format parameters on demand.
        this.parameterSets = parameterSets;
    }

    // Payloader

    @Override
    public Iterator< ByteArray > packetize( final MediaData[] frames, final int mtu, final byte[] header )
    {
        return null;
    }

    // IFormat

    @Override
    public Map< String, String > getFormatParameters()
    {
        final Map< String, String > formatParameters = new ArrayMap< String, String >( 4 );

        final ByteArray sps = VideoCodecUtils.getSps( this.parameterSets );
        final ByteArray pps = VideoCodecUtils.getPps( this.parameterSets );

        // Mode 1 is the non-interleaved mode that allows FU-A and STAP-A packets.
        formatParameters.put( "packetization-mode", "1" );
        // Three SPS bytes after the one-byte NAL header, giving six hex digits.
        formatParameters.put( "profile-level-id", ByteUtils.toHex( new ByteArray( sps.array, sps.offset + 1, 3 ) ) );
        // Each set is Base64-encoded and joined by a comma, SPS first.
        formatParameters.put( "sprop-parameter-sets", Base64Codec.encode( sps ) + "," + Base64Codec.encode( pps ) );

        return formatParameters;
    }
}
