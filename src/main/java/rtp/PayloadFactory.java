package rtp;

import com.quanoria.uv.media.core.MediaTrackInfo;

import java.util.Map;

/**
 * Picks the RTP depacketizer or packetizer for a track by its codec and encoding name.
 */
public final class PayloadFactory {

    private PayloadFactory() {
    }

    /**
     * @param info track described by SDP (an {@link RtpMediaTrackInfo})
     * @return the depacketizer, or null for a track of an unsupported format
     */
    public static Filter createDepacketizer( final MediaTrackInfo info ) {
        if( !( info instanceof RtpMediaTrackInfo ) ) return null;
        final RtpMediaTrackInfo rtp = (RtpMediaTrackInfo) info;
        final int pt = rtp.payloadType, rate = rtp.clockRate;
        final Map<String, String> fmtp = rtp.formatParameters;
        switch( info.codec ) {
            case 18837176: return new H264Depacketizer( pt, rate, fmtp );
            case 18837175: return new NamedDepacketizer( pt, rtp.encodingName, rate, fmtp );
            case 11712: return new Ac3Depacketizer( pt, rate, fmtp );
            case 3210752: return "MP4A-LATM".equalsIgnoreCase( rtp.encodingName ) ? new LatmDepacketizer( pt, rate, fmtp ) : new AacAuDepacketizer( pt, rate, fmtp );
            case 19984824: return "MP4V-ES".equalsIgnoreCase( rtp.encodingName ) ? new Mp4vDepacketizer( pt, rate, fmtp ) : new AuHeaderDepacketizer( pt, rate, fmtp );
            case 3207552: return new MpegAudioDepacketizer( rate, fmtp );
            case 50335757: return new MpegTsDepacketizer( pt, rate, fmtp );
            case 50335747: return new AsfDepacketizer( pt, rate, fmtp );
            case 115808: return new GenericDepacketizer( pt, rtp.encodingName, rate, fmtp );
            default: return null;
        }
    }

    /** The packetizer for sending the track with the payload type; a dummy for other formats. */
    public static Payloader createPacketizer( final MediaTrackInfo track, final int payloadType ) {
        switch( track.codec ) {
            case 18837176: return new H264Packetizer( payloadType, track.codecConfig );
            case 3210752: return new AacPacketizer( payloadType, track.codecConfig );
            case 11712: return new Ac3Packetizer( payloadType, track.codecConfig );
            case 115808: return new G726Format( payloadType );
            case 50335757: return new MpegTsFormat();
            default: return new DummyPacketizer();
        }
    }
}
