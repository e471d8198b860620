package com.quanoria.uv.client;

import com.quanoria.uv.stream.MediaData;

/**
 * A source of audio frames for a record session.
 */
public interface IMicrophone {

    void addListener( IListener listener );

    void removeListener( IListener listener );

    interface IListener {

        void onAudioData( MediaData data );
    }
}
