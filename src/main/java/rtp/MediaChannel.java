/*
 * Defines a media channel as a StoppableStream with a jitter buffer margin and a media data
 * timeout, plus TrackListener callbacks for track messages, data, timeouts and packet loss.
 */
package rtp;

import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

public interface MediaChannel extends StoppableStream
{

    int getJitterBufferMargin();

    void setJitterBufferMargin( int value );

    void setMediaDataTimeout( int value );


    /**
     * Every callback has an empty body, so subclasses override only the events they need and
     * ignore the rest.
     */
    static class BaseTrackListener implements TrackListener
    {

        @Override
        public void onMediaDataTimeout( long time, MediaTrackInfo mediaOrTrack, int v ) {
        }

        /**
         * Implements onPacketLoss with the same parameter order as TrackListener.
         */
        @Override
        public void onPacketLoss( long time, MediaTrackInfo mediaOrTrack, long v1, long v2, int v3 ) {
        }

        @Override
        public void onTrackData( long time, MediaTrackInfo mediaOrTrack, MediaData media ) {
        }

        @Override
        public void onTrackMessage( MediaTrackInfo mediaOrTrack, NamedDataPacket msg ) {
        }
    }


    static interface TrackListener
    {

        void onTrackMessage( MediaTrackInfo mediaOrTrack, NamedDataPacket msg );

        void onTrackData( long time, MediaTrackInfo mediaOrTrack, MediaData media );

        void onMediaDataTimeout( long time, MediaTrackInfo mediaOrTrack, int v );

        /**
         * The time and track come first, followed by two long values and an int.
         */
        void onPacketLoss( long time, MediaTrackInfo mediaOrTrack, long v1, long v2, int v3 );
    }
}
