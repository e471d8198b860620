package com.quanoria.uv.client.rtsp;

import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

/**
 * Receives the media of a play session.
 */
public interface IVideo {

    /** Playing starts with these tracks. */
    void onPlay( MediaTrackInfo[] tracks );

    /** A unit of media of the given track. */
    void onMediaData( MediaTrackInfo track, MediaData data ) throws Exception;

    /** The session is torn down. */
    void onTeardown();

    /** Frees what the video holds; called after onTeardown. */
    void release();
}
