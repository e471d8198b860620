/*
 * Writes each packet to a file framed by its size: ByteUtil.writeLength puts the size first, then
 * the inherited writer appends the packet's bytes.
 */
package com.quanoria.uv.client.rtsp.video;

import rtp.ByteUtil;

import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

public final class RtpPacketsVideo extends OutputStreamVideo implements IVideo
{
    public RtpPacketsVideo( final String name ) throws Exception
    {
        super( name );
    }

    @Override
    public void onMediaData( final MediaTrackInfo trackInfo , final MediaData data ) throws Exception
    {
        // each packet is preceded by its size
        ByteUtil.writeLength( output , data.size() );

        super.onMediaData( trackInfo , data );
    }
}
