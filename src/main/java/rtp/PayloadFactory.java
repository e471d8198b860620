package rtp;

import com.quanoria.uv.media.core.AudioCodec;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.StreamCodec;
import com.quanoria.uv.media.core.VideoCodec;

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
            case VideoCodec.H264: return new H264Depacketizer( pt, rate, fmtp );
            case VideoCodec.H263: return new NamedDepacketizer( pt, rtp.encodingName, rate, fmtp );
            case AudioCodec.AC3: return new Ac3Depacketizer( pt, rate, fmtp );
            case AudioCodec.AAC: return "MP4A-LATM".equalsIgnoreCase( rtp.encodingName ) ? new LatmDepacketizer( pt, rate, fmtp ) : new AacAuDepacketizer( pt, rate, fmtp );
            case VideoCodec.MPEG4: return "MP4V-ES".equalsIgnoreCase( rtp.encodingName ) ? new Mp4vDepacketizer( pt, rate, fmtp ) : new AuHeaderDepacketizer( pt, rate, fmtp );
            case AudioCodec.MPGA: return new MpegAudioDepacketizer( rate, fmtp );
            case StreamCodec.MPEG_TS: return new MpegTsDepacketizer( pt, rate, fmtp );
            case StreamCodec.ASF: return new AsfDepacketizer( pt, rate, fmtp );
            case AudioCodec.G726: return new GenericDepacketizer( pt, rtp.encodingName, rate, fmtp );
            default: return null;
        }
    }

    /** The packetizer for sending the track with the payload type; a dummy for other formats. */
    public static Payloader createPacketizer( final MediaTrackInfo track, final int payloadType ) {
        switch( track.codec ) {
            case VideoCodec.H264: return new H264Packetizer( payloadType, track.codecConfig );
            case AudioCodec.AAC: return new AacPacketizer( payloadType, track.codecConfig );
            case AudioCodec.AC3: return new Ac3Packetizer( payloadType, track.codecConfig );
            case AudioCodec.G726: return new G726Format( payloadType );
            case StreamCodec.MPEG_TS: return new MpegTsFormat();
            default: return new DummyPacketizer();
        }
    }
}
