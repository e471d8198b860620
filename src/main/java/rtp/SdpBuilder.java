/*
 * Builds a session description for a set of media tracks. build writes the session-level lines,
 * then for each track creates a Payloader with the next payload type and turns it into a media
 * description; the payloaders are kept in an array parallel to the tracks and returned with the
 * description in an SdpDescription. The setters adjust the origin address, username, control
 * prefix and first payload type for later build calls.
 */
package rtp;

import com.quanoria.uv.media.core.MediaTrackInfo;

import java.net.InetSocketAddress;
import java.util.Map;

public final class SdpBuilder
{

    private final static String DEFAULT_ADDRESS = "0.0.0.0";

    private String address = DEFAULT_ADDRESS;
    private String username = "-";
    private String controlName = "track";
    /**
     * First payload type handed out; build numbers tracks upward from here.
     */
    private int payloadTypeBase = 96;

    private final String toolName;


    public SdpBuilder( String toolName ) {
        this.toolName = toolName;
    }

    /**
     * An empty array, or durations that are all zero or negative, give -1, which build passes as
     * the end of the range.
     */
    private static long maxDuration( MediaTrackInfo[] infos ) {
        long max = 0L;
        for( MediaTrackInfo info : infos ) {
            max = Math.max( max, info.duration );
        }
        return max <= 0L ? -1L : max;
    }

    public static Sdp.Description.MediaDescription buildMediaDescription( MediaTrackInfo track, Payloader payloader ) {
        final int payloadType = payloader.getPayloadType();
        final String encodingParams = payloader.getEncodingParameters();
        final Map<String, String> formatParams = payloader.getFormatParameters();
        // The address comes from the track's tag and is null unless the tag is an
        // InetSocketAddress.
        final InetSocketAddress address = getAddress( track );
        // The port is 0 when the track tag is not an InetSocketAddress. The format is the
        // payloader's getPayloadType value.
        final Sdp.Description.MediaDescription md = new Sdp.Description.MediaDescription( SdpTrackInfos.getMediaTypeName( track ), address == null ? "" + 0 : "" + address.getPort(), "RTP/AVP", payloadType + "" );
        // Bandwidth is a fixed value: 111 for audio tracks and 5000 for every other type.
        md.setBandwidth( "AS", track.type == MediaTrackInfo.AUDIO ? 111 : 5000 );
        // Without a tagged address the connection falls back to 0.0.0.0.
        md.setConnection( address == null ? DEFAULT_ADDRESS : address.getAddress().getHostAddress() );
        if( PayloadTypes.needsRtpMap( payloadType ) ) {
            // The value has the form "<type> <name>/<clock rate>", with "/<encoding parameters>"
            // appended only when those are not blank.
            md.addAttribute( "rtpmap", payloadType + " " + payloader.getName() + "/" + payloader.getClockRate() + ( StringUtils.isBlank( encodingParams ) ? "" : "/" + encodingParams ) );
        }
        // A null or empty parameter map leaves out the fmtp line.
        if( formatParams != null && !formatParams.isEmpty() ) {
            md.addAttribute( "fmtp", SdpCodec.formatWithAttributes( payloadType, formatParams ) );
        }
        return md;
    }

    private static InetSocketAddress getAddress( MediaTrackInfo track ) {
        final Object tag = track.tag;
        // Returns null for a missing tag or a tag of another type.
        return tag == null ? null : ( !(tag instanceof InetSocketAddress) ? null : (InetSocketAddress)tag );
    }

    public SdpDescription build( String title, String uri, MediaTrackInfo[] tracks ) {
        final Sdp.Description msg = new Sdp.Description();
        // The current wall-clock millisecond time serves as the session id, with version 1.
        msg.setOrigin( username, System.currentTimeMillis(), 1L, address );
        msg.setSessionName( title );
        msg.setUri( uri );
        msg.addAttribute( "control", "*" );
        msg.addAttribute( "range", Sdp.formatNptRange( Integer.valueOf( 0 ), Long.valueOf( maxDuration( tracks ) ) ) );
        msg.addAttribute( "tool", toolName );
        msg.addAttribute( "type", "broadcast" );
        msg.addAttribute( "x-qt-text-inf", uri );
        msg.addAttribute( "x-qt-text-nam", title );
        final Payloader[] payloaders = new Payloader[tracks.length];
        // payloadType advances with i, so with the default base three tracks get 96, 97 and 98.
        for( int i = 0, payloadType = payloadTypeBase; i < tracks.length; payloadType++, i++ ) {
            final MediaTrackInfo track = tracks[ i ];
            final Payloader payloader = PayloadFactory.createPacketizer( track, payloadType );
            final Sdp.Description.MediaDescription md = buildMediaDescription( track, payloader );
            if( md != null ) {
                // The track control is the prefix plus the track id, e.g. "track2" for id 2 with
                // the default prefix.
                md.addAttribute( "control", controlName + track.id );
                msg.media.add( md );
            }
            // Stored even when no media description is added, keeping this array index aligned
            // with tracks.
            payloaders[ i ] = payloader;
        }
        return new SdpDescription( tracks, msg, payloaders );
    }

    public void setPayloadTypeBase( int value ) {
        this.payloadTypeBase = value;
    }

    public void setAddress( String value ) {
        // A blank address restores 0.0.0.0.
        this.address = StringUtils.isBlank( value ) ? DEFAULT_ADDRESS : value;
    }

    public void setControlName( String value ) {
        // Unlike the other setters, no blank check is made here.
        this.controlName = value;
    }

    public void setUsername( String value ) {
        // A blank username becomes "-".
        this.username = StringUtils.isBlank( value ) ? "-" : value;
    }
}
