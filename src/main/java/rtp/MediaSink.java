/*
 * Defines a media sink that accepts batches of media packets through writePackets and reports
 * named data messages to a PacketListener.
 */
package rtp;

import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

public interface MediaSink extends StoppableStream
{

    boolean writePackets( MediaData[] packets );


    /**
     * Ignores every message, so a subclass overrides onPacketMessage only when it needs it.
     */
    static class BasePacketListener implements PacketListener
    {

        @Override
        public void onPacketMessage( MediaTrackInfo mediaOrTrack, NamedDataPacket msg ) {
        }
    }


    static interface PacketListener
    {

        void onPacketMessage( MediaTrackInfo mediaOrTrack, NamedDataPacket msg );
    }
}
