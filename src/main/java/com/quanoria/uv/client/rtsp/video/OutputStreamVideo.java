/*
 * Writes each sample's bytes unchanged to a buffered file stream and serves as the base of the
 * file writers that add headers or framing; once release has dropped the stream, onMediaData
 * writes nothing.
 */
package com.quanoria.uv.client.rtsp.video;

import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class OutputStreamVideo implements IVideo
{
    protected OutputStream output;

    /**
     * The file is created or truncated when the object is built, before any sample arrives.
     */
    public OutputStreamVideo( final String name ) throws Exception
    {
        this.output = new BufferedOutputStream( new FileOutputStream( name ) );
    }

    @Override
    public void onMediaData( final MediaTrackInfo trackInfo , final MediaData data ) throws Exception
    {
        if ( output != null )
        {
            data.write( output , 0 , data.size() );
        }
    }

    @Override
    public void onPlay( final MediaTrackInfo[] tracksInfo )
    {
        // empty
    }

    @Override
    public void onTeardown()
    {
        release();
    }

    @Override
    public void release()
    {
        if ( output != null )
        {
            try
            {
                output.flush();
                output.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            finally
            {
                // Cleared even when flush or close fails, so repeated release or teardown calls do
                // nothing.
                output = null;
            }
        }
    }
}
