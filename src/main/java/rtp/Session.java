/*
 * Defines a session that runs over an input and an output TransportLayer, with listener callbacks
 * for data, loss and control messages and the owner interfaces for channels. start receives both
 * layers, onTime drives the session with the current time, and close ends it with a reason; events
 * reach the listener given to setListener.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.ProtocolLayerInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;

public interface Session
{

    /**
     * BaseRtpListener holds no state and all its methods do nothing, so one instance can be
     * shared.
     */
    final SessionListener NO_OP_LISTENER = new BaseRtpListener();


    ProtocolInfo getOutputLayer();

    void onTime( long ms );

    void start( TransportLayer in, TransportLayer out ) throws IOException;

    void setListener( SessionListener listener );

    void close( String reason );

    ProtocolLayerInfo getInfo();

    ProtocolInfo getInputLayer();

    ProtocolLayerInfo getInputInfo();


    /**
     * Empty implementations of all four callbacks, for subclasses that need only some.
     */
    static class BaseRtpListener implements SessionListener
    {

        @Override
        public void onPacketLoss( long in, RtpFrameType accessor, long out, long bytes ) {
        }

        @Override
        public void onData( long time, RtpFrameType accessor, MediaData media ) {
        }

        @Override
        public void onMessage( RtcpItemOwner channel, NamedDataPacket msg ) {
        }

        @Override
        public void onNotify( RtcpItemOwner channel, SourcesPacket msg ) {
        }
    }


    static interface SessionListener
    {

        void onPacketLoss( long time, RtpFrameType accessor, long received, long total );

        void onData( long time, RtpFrameType accessor, MediaData data );

        void onMessage( RtcpItemOwner channel, NamedDataPacket msg );

        void onNotify( RtcpItemOwner channel, SourcesPacket msg );
    }


    /**
     * Adds access to report blocks on top of the channel owner operations.
     */
    static interface RtpFrameType extends RtcpItemOwner
    {

        DescriptorListPacket getReportBlocks();
    }


    /**
     * Adds raw packet sending and header info on top of the channel owner operations.
     */
    static interface RecordWriter extends RtcpItemOwner
    {

        void sendPacket( ByteArray array ) throws IOException;

        HeaderInfo getHeaderInfo();
    }


    /**
     * A channel owner is also a TickListener.
     */
    static interface RtcpItemOwner extends TickListener
    {

        int getSsrc();

        void sendApp( int count, String name, ByteArray data );

        void sendBye( String name );

        int getPayloadType();

        ProtocolLayerInfo getProtocolLayerInfo();

        long getLastTimestamp();
    }


    static interface TickListener
    {

        void onTick( long time );
    }
}
