package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;

public interface Session
{

    /**
     * Shared listener whose callbacks all do nothing. It holds no state, so one instance can serve
     * every session.
     */
    final SessionListener NO_OP_LISTENER = new BaseRtpListener();


    ProtocolInfo getOutputLayer();

    void setTimeout( long ms );

    void start( TransportLayer in, TransportLayer out ) throws IOException;

    void setListener( SessionListener listener );

    void setName( String name );

    ProtocolLayerInfo getInfo();

    ProtocolInfo getInputLayer();

    ProtocolLayerInfo getInputInfo();


    /**
     * Empty implementations, so a subclass overrides only the callbacks it needs.
     */
    static class BaseRtpListener implements SessionListener
    {

        @Override
        public void onProgress( long in, RtpFrameType accessor, long out, long bytes ) {
        }

        @Override
        public void onData( long time, RtpFrameType accessor, MediaData media ) {
        }

        @Override
        public void onMessage( RtcpItemOwner channel, SenderInfoMessage msg ) {
        }

        @Override
        public void onNotify( RtcpItemOwner channel, TextMessage msg ) {
        }
    }


    static interface SessionListener
    {

        void onProgress( long time, RtpFrameType accessor, long received, long total );

        void onData( long time, RtpFrameType accessor, MediaData data );

        void onMessage( RtcpItemOwner channel, SenderInfoMessage msg );

        void onNotify( RtcpItemOwner channel, TextMessage msg );
    }


    static interface RtpFrameType extends RtcpItemOwner
    {

        ReportBlockList getTrackList();
    }


    static interface RecordWriter extends RtcpItemOwner
    {

        void write( ByteArray array ) throws IOException;

        HeaderInfo getRecordInfo();
    }


    /**
     * A channel owner is also a TickListener and a ChannelHandler.
     */
    static interface RtcpItemOwner extends TickListener, ChannelHandler
    {

        int getChannelId();

        void sendData( int channelId, String name, ByteArray data );

        void setChannelName( String name );

        int getFlags();

        ProtocolLayerInfo getChannelInfo();

        long getDuration();
    }


    static interface TickListener
    {

        void onTick( long time );
    }
}
