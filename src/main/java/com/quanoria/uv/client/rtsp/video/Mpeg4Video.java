/*
 * Writes an MPEG-4 video track to a file, putting the track's codec config once ahead of the first
 * sample's bytes; other tracks and codecs are dropped.
 */
package com.quanoria.uv.client.rtsp.video;

import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.VideoCodec;
import com.quanoria.uv.stream.MediaData;

public final class Mpeg4Video extends OutputStreamVideo implements IVideo
{
    private boolean configPending;

    public Mpeg4Video( final String name ) throws Exception
    {
        super( name );

        this.configPending = true;
    }

    @Override
    public void onMediaData( final MediaTrackInfo trackInfo , final MediaData data ) throws Exception
    {
        if ( trackInfo.type == MediaTrackInfo.VIDEO )
        {
            if ( trackInfo.codec == VideoCodec.MPEG4 )
            {
                if ( configPending )
                {
                    // The flag is cleared before writing, so a write that throws is not retried on
                    // the next sample.
                    configPending = false;

                    output.write( trackInfo.codecConfig );
                }

                super.onMediaData( trackInfo , data );
            }
        }
    }
}
