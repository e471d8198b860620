package rtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Map;

/**
 * Channel instances are used to perform I/O operations on a specific
 * protocol layer ex. a socket.
 *
 * @see ProtocolInfo
 *
 */
public interface Channel {

    /** List of options that can be configured on a connection */
    public static class ChannelOptions {

        /** Enable configuration of socket options */
        public static final String SO_ENABLE_CONFIGURATION = "socketSoEnableConfiguration";

        /** Socket bind local address: Channel.ChannelOptions.SO_BIND_ADDRESS */
        public static final String SO_BIND_ADDRESS = "socketSoBindAddress";

        /** Socket receive buffer size: Channel.ChannelOptions.SO_RCV_BUF */
        public static final String SO_RCV_BUF = "socketSoRcvBuf";

        /** Socket send buffer size: Channel.ChannelOptions.SO_SND_BUF */
        public static final String SO_SND_BUF = "socketSoSndBuf";

        /** Socket TCP no delay flag: Channel.ChannelOptions.SO_TCP_NO_DELAY */
        public static final String SO_TCP_NO_DELAY = "socketSoTcpNoDelay";

        /** Traffic class configuration like Dscp: 
         * Channel.ChannelOptions.SO_TRAFFIC_CLASS */
        public static final String SO_TRAFFIC_CLASS = "socketSoTrafficClass";

        /** I/O polling period in milliseconds */
        public static final String IO_TIMEOUT = "IOTimeout";

        /** Socket inactivity timeout in seconds. A status event is sent each
         * time another timeout period passes without activity.
         */
        public static final String IO_INACTIVITY_TIMEOUT = "IOInactivityTimeout";

        /** 
         * Proxy to use for the connection
         */
        public static final String PROXY = "proxy";

        private ChannelOptions() {}

    }

    /** Listeners must implement this interface */
    interface ChannelListener {

        /** Event generated when the channel listener is set up on a connected socket */
        void onConnected(InetAddress localAddress);

        /**
         * onClose event.
         * @param errorDescription Human readable error message to pass to the
         *        listener. A non null error description indicates that an error
         *        occured.
         */
        void onClose(String errorDescription);

        /** 
         * onInput event 
         * @param timestamp Timestamp at which the event occurred
         * @param inputStream The source stream to read from
         * @param amount Amount of data available to read
         */
        void onInput(long timestamp, InputStream inputStream, int amount);

        /** 
         * onOutput event 
         * @param timestamp Timestamp at which the event occurred
         * @param outputStream The target stream to write to
         */
        void onOutput(long timestamp, OutputStream outputStream);

        /**
         * onStatus event, usually used to pass a human readable message
         * @param timestamp Timestamp at which the event occurred
         * @param status Status number
         * @param description Human readable status message
         */
        void onStatus(long timestamp, int status, String description);

        /**
         * onReadCount event, used to update generic counting values.
         * The recorded amount is specific to the channel.
         * @param timestamp Timestamp at which the event occurred
         * @param amount Amount to log
         */
        void onReadCount(long timestamp, long amount);

        /**
         * onWriteCount event, used to update generic counting values.
         * The recorded amount is specific to the channel.
         * @param timestamp Timestamp at which the event occurred
         * @param amount Amount to log
         */
        void onWriteCount(long timestamp, long amount);

    }

    /**
     * Returns the I/O statistics of the channel.
     * @return The channel I/O statistics
     */
    ProtocolInfo getStats();

    /**
     * Connects the channel and sets an optional listener to be notified of channel events 
     * @param listener An implementation of the ChannelListener interface
     * @throws IOException Thrown if any failure occurs during channel setup
     */
    void setListener(ChannelListener listener) throws IOException;

    /**
     * Close the channel
     * @param reason Human readable reason for closing the connection.
     */
    void close(String reason);

    /**
     * Returns a map of options
     * @return The options map */
    Map<String, Object> getOptions();

    /** Returns connection state
     * @return true is the channel is open */
    boolean isOpen();

    /** Starts monitoring the channel and dispatching listener events */
    void startMonitoring();

    /**
     * Returns socket input stream.
     * @return Returns socket input stream
     * @throws IOException If the stream cannot be obtained
     */
    InputStream getInputStream() throws IOException;

    /**
     * Returns socket output stream.
     * @return Returns socket output stream
     * @throws IOException If the stream cannot be obtained
     */
    OutputStream getOutputStream() throws IOException;

}
