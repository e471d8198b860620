/*
 * Implements the video callbacks with empty bodies, so the play start, every unit of media data
 * and the teardown are accepted and discarded.
 */
package com.quanoria.uv.client.rtsp.video;

import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

/**
 * A video that drops all media.
 */
public final class EmptyVideo implements IVideo {

    @Override
    public void onPlay( final MediaTrackInfo[] tracks ) {
    }

    /**
     * Drops the interface's throws clause, so callers holding this type need not catch Exception.
     */
    @Override
    public void onMediaData( final MediaTrackInfo track, final MediaData data ) {
    }

    @Override
    public void onTeardown() {
    }

    @Override
    public void release() {
    }
}
