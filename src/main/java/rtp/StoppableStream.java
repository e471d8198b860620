/*
 * Declares the lifecycle of a stream: start, pause and stop, with onTime for time updates and
 * handlePacket for incoming data by channel id and name.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.MediaTrackInfo;

import java.io.IOException;

public interface StoppableStream
{

    final static String STOPPED_MESSAGE = "Session is stopped!";


    void onTime( long time );

    boolean handlePacket( int channelId, String name, ByteArray data );

    MediaTrackInfo getTrackInfo();

    void start() throws IOException;

    boolean isStarted();

    void pause();

    void stop();
}
