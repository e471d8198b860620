package rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Map;

/**
 * Interface for transmitting and receiving protocol messages in a network context.
 *
 */
public interface TransportLayer {


    /** Methods in this interface are called to notify about events */

    interface DatagramListener {

        /** 
         * Notifies listeners about a datagram packet received event
         * @param timestamp Timestamp of the event
         * @param packet Datagram packet to notify
         */
        void onPacket(long timestamp, DatagramPacket packet);

    }

    /**
     * No operation datagram listener, all received packets are ignored.
     */
    public static class NoOpDatagramListener 
        implements DatagramListener {

        /** Default constructor, does nothing. */
        public NoOpDatagramListener() {}

        /** {@inheritDoc} */
        @Override
        public void onPacket(long timestamp, DatagramPacket packet) {/* empty */}
    }

    /** 
     * Returns the identifier of the transport instance.
     * @return Id
     */
    String getId();

    /**
     * Connects the transport
     * 
     * @param listener The socket datagram listener
     * @throws java.io.IOException
     */
    void connect(DatagramListener listener) throws IOException;

    /**
     * Sends a datagram packet
     * @param p A datagram packet to send
     * @throws java.io.IOException
     */
    void send(DatagramPacket p) throws IOException;

    /**
     * Sends all the given datagram packets
     * @param packets Datagram packets array
     * @throws java.io.IOException
     */
    void sendAll(DatagramPacket... packets) throws IOException;

    /**
     * Returns the transport layer statistics objects
     * @return Transport layer statistics objects
     */
    ProtocolInfo getStats();

    /** 
     * Returns the total number of datagram packets received
     * @return Packet count
     */
    long getReceivedCount();

    /** 
     * Returns the total number of datagram packets sent
     * @return Packet count
     */
    long getSentCount();

    /** 
     * Returns a map of options that can modify the transport behaviour
     * @return Connection options
     */
    Map<String, Object> getOptions();

    /**
     * Returns the connection state
     * @return State
     */
    boolean isConnected();

    /**
     * Closes the transport channel
     */
    void close();

}
