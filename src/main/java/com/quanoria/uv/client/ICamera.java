package com.quanoria.uv.client;

import com.quanoria.uv.stream.MediaData;

/**
 * A source of video frames for a record session.
 */
public interface ICamera {

    void addListener( IListener listener );

    void removeListener( IListener listener );

    interface IListener {

        void onVideoData( MediaData data );
    }

    class ListenerAdapter implements IListener {

        @Override
        public void onVideoData( final MediaData data ) {
        }
    }
}
