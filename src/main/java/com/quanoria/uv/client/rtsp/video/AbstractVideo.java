/*
 * Gives every IVideo callback an empty body, so a subclass can override only the events it
 * handles; a bare instance accepts media, play, teardown and release calls and does nothing.
 */
package com.quanoria.uv.client.rtsp.video;

import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

public class AbstractVideo implements IVideo
{
    @Override
    public void onMediaData( final MediaTrackInfo trackInfo , final MediaData data ) throws Exception
    {
        // empty
    }

    @Override
    public void onPlay( final MediaTrackInfo[] tracksInfo )
    {
        // empty
    }

    @Override
    public void onTeardown()
    {
        // empty
    }

    @Override
    public void release()
    {
        // empty
    }
}
