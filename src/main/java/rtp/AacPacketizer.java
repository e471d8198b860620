/*
 * Describes an AAC stream sent under the mpeg4-generic encoding. The constructor packs the config
 * bytes through ByteArrayFactory into the integer from which the base class takes sample rate and
 * channel count. getFormatParameters builds the SDP fmtp map for AAC-hbr mode, with the raw config
 * as hex. packetize returns null.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.util.Iterator;
import java.util.Map;

public final class AacPacketizer
    extends FmtpPacketizerBase
{

    // State

    private final byte[] config;

    // Constructors

    public AacPacketizer( final int payloadType, final byte[] config )
    {
        super( payloadType, "mpeg4-generic", ByteArrayFactory.packAacConfig( config, true ) );

        // The unpacked bytes are kept for the hex "config" format parameter.
        this.config = config;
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
        final Map< String, String > formatParameters = new ArrayMap< String, String >( 8 );

        formatParameters.put( "streamtype", "5" );
        formatParameters.put( "profile-level-id", "1" );
        formatParameters.put( "mode", "AAC-hbr" );
        // A 13-bit size and 3-bit index make up the 16-bit AU header that AacAuDepacketizer splits
        // with >> 3.
        formatParameters.put( "sizelength", "13" );
        formatParameters.put( "indexlength", "3" );
        formatParameters.put( "indexdeltalength", "3" );
        formatParameters.put( "config", ByteUtils.toHex( new ByteArray( this.config ) ) );

        return formatParameters;
    }
}
