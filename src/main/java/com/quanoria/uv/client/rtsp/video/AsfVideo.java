/*
 * Records ASF stream samples to a file: the track's codec config is written once ahead of the
 * first sample, then each sample's bytes go out through the inherited file writer.
 */
package com.quanoria.uv.client.rtsp.video;

import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.StreamCodec;
import com.quanoria.uv.stream.MediaData;

public final class AsfVideo extends OutputStreamVideo implements IVideo
{
    /**
     * Holds the config already written; it stays null until the first ASF stream sample arrives.
     */
    private byte[] config;

    public AsfVideo( final String name ) throws Exception
    {
        super( name );

        this.config = null;
    }

    @Override
    public void onMediaData( final MediaTrackInfo trackInfo , final MediaData data ) throws Exception
    {
        // Samples of any other track type or codec are dropped without output.
        if ( trackInfo.type == MediaTrackInfo.STREAM )
        {
            if ( trackInfo.codec == StreamCodec.ASF )
            {
                if ( config == null )
                {
                    config = trackInfo.codecConfig;

                    output.write( config );
                }

                super.onMediaData( trackInfo , data );
            }
        }
    }
}
