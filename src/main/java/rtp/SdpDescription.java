/*
 * Pairs the tracks of a built description with their payloaders and the underlying description,
 * and hands out SdpSession writers over it; each createWriter call makes a new session sharing the
 * same description.
 */
package rtp;

import com.quanoria.uv.media.core.MediaTrackInfo;

public final class SdpDescription
{

    public final MediaTrackInfo[] tracks;

    private final Sdp.Description sdpFactory;
    private final Payloader[] payloaders;


    public SdpDescription( MediaTrackInfo[] tracks, Sdp.Description sdpFactory, Payloader[] payloaders ) {
        this.tracks = tracks;
        this.sdpFactory = sdpFactory;
        this.payloaders = payloaders;
    }

    public Payloader getPayloader( MediaTrackInfo track ) {
        // tracks and payloaders share indices, because SdpBuilder.build fills both in the same
        // order.
        final int index = ArrayUtils.identityIndexOf( tracks, track );
        return payloaders[ index ];
    }

    public SdpSession createWriter() {
        return new SdpSession( sdpFactory );
    }

    public SdpSession createWriter( String content ) {
        return new SdpSession( content, sdpFactory );
    }
}
