package com.quanoria.uv.media.core;

import rtp.Invoker;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;

/**
 * A media that can also be written to. Samples are added per track and returned as ITrackSample
 * descriptors, and flush() and close() act on the output. Every method may throw IOException.
 */
public interface IMediaWriter extends Invoker, IMedia {

    /**
     * Closes the media.
     * 
     * @throws IOException
     * <ul>
     * <li>if an I/O error occurs
     * </ul>
     */
    void close() throws IOException;

    /**
     * Flushes any unwritten data to the media.
     * 
     * @throws IOException
     * <ul>
     * <li>if an I/O error occurs
     * </ul>
     */
    void flush() throws IOException;

    /**
     * Writes a sample to the specified track.
     * 
     * @param track
     *            track to write the sample to
     * @param timestamp
     *            timestamp of the sample
     * @param sample
     *            sample to write at the specified time
     * @return a <code>TrackSample</code> representing the written sample
     * @throws IOException
     * <ul>
     * <li>if an I/O error occurs
     * </ul>
     */
    IMedia.ITrackSample writeTrackSample(
            final MediaTrackInfo track,
            long timestamp,
            ByteArray sample) throws IOException;

    /**
     * Writes the specified sample to the specified track.
     * 
     * @param track
     *            track to write the sample to
     * @param msg
     *            sample to write
     * @return a <code>TrackSample</code> representing the written sample
     * @throws IOException
     * <ul>
     * <li>if an I/O error occurs
     * </ul>
     */
    IMedia.ITrackSample writeTrackSample(MediaTrackInfo track, MediaData msg)
            throws IOException;

}
