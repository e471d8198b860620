package com.quanoria.uv.client.rtsp;

import com.quanoria.uv.media.core.MediaTrackInfo;

/**
 * Base of play sessions: the listener of media timeouts and packet loss, and the per-track
 * settings.
 */
public abstract class PlaySession {

    protected IListener listener = new ListenerAdapter();

    public abstract void setJitterBufferMargin( MediaTrackInfo track, int margin );

    public abstract void setMediaDataTimeout( MediaTrackInfo track, int timeout );

    public interface IListener {

        /** No media came for the track for timeout milliseconds. */
        void onMediaDataTimeout( MediaTrackInfo track, int timeout );

        /** count packets were lost on the track between the two sequence positions. */
        void onPacketLoss( MediaTrackInfo track, long from, long to, int count );
    }

    public static class ListenerAdapter implements IListener {

        @Override
        public void onMediaDataTimeout( final MediaTrackInfo track, final int timeout ) {
        }

        @Override
        public void onPacketLoss( final MediaTrackInfo track, final long from, final long to, final int count ) {
        }
    }
}
