package rtp;

import com.quanoria.uv.media.core.MediaTrackInfo;

/**
 * Base of the per-track senders and receivers: holds the track.
 */
public abstract class AbstractTrackHandler {

    protected final MediaTrackInfo trackInfo;

    protected AbstractTrackHandler( final MediaTrackInfo trackInfo ) {
        this.trackInfo = trackInfo;
    }

    public MediaTrackInfo getTrackInfo() {
        return trackInfo;
    }
}
