package rtp;

import com.quanoria.uv.stream.MediaData;

/**
 * A sink for media data.
 */
public interface MediaSink2
{
    
    /**
     * Closes the sink. FlvFileWriter writes out queued tags, and AsyncMediaSink queues the close
     * behind earlier calls.
     */
    void close();

    /**
     * Writes audio data.
     * 
     * @param audioData audio data
     */
    public abstract void writeAudio( final MediaData audioData );

    /**
     * Writes metadata.
     * 
     * @param metaData metadata
     */
    public abstract void writeMetadata( final Object metaData );

    /**
     * Writes video data.
     * 
     * @param videoData video data
     */
    public abstract void writeVideo( final MediaData videoData );

}
