package com.quanoria.uv.client.rtsp;

import com.quanoria.uv.media.core.MediaTrackInfo;

import java.util.Map;

/**
 * A presentation: session information and its media, indexed from 0.
 */
public interface IPresentation {

    String getContentType();

    /** Session attributes such as "range". */
    Map<String, String> getInfo();

    IMedia getMedia( int id );

    int getNumberOfMedia();

    String getUri();

    /** One media of a presentation. */
    interface IMedia {

        String getAddress();

        IPresentation getPresentation();

        MediaTrackInfo getTrackInfo();

        String getTransport();

        String getUri();
    }
}
