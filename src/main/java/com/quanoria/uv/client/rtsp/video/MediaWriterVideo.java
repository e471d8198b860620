/*
 * Forwards every sample to an IMediaWriter and, on release, flushes and closes it; play and
 * teardown have no effect, so the writer stays open until release.
 */
package com.quanoria.uv.client.rtsp.video;

import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.IMediaWriter;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

public final class MediaWriterVideo implements IVideo
{
    private final IMediaWriter writer;

    public MediaWriterVideo( final IMediaWriter writer )
    {
        this.writer = writer;
    }

    @Override
    public void onMediaData( final MediaTrackInfo info , final MediaData data ) throws Exception
    {
        writer.writeTrackSample( info , data );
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
        // If flush throws, close is skipped and the exception is only printed.
        try
        {
            writer.flush();
            writer.close();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
