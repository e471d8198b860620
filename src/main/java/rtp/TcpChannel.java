package rtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;

/**
 * Plain TCP and SSL socket channel.
 */
public final class TcpChannel extends AbstractChannel implements Channel {

    /** The server host name */
    private String host = null;

    /** The TCP port on which the remote server is listening */
    private int port = 0;

    /** Socket inactivity timeout in milliseconds -- inactivityTimeout * 1000 */
    private int inactivityTimeoutMs = -1;

    /** Reference to the SSL engine. */
    private SSLEngine sslEngine = null;

    /** Peer socket. */
    private Socket socket = null;

    /** The input stream read from the TCP socket. */
    private InputStream input = null;

    /** The output stream responsible for writing to the socket. */
    private OutputStream output = null;

    /** The socket monitor. */
    private Runnable monitorTask = null;

    /** The scheduler. */
    private ScheduledExecutorService executor = null;

    /** Reference to the scheduled task. */
    private ScheduledFuture<?> scheduledTask = null;

    /** Number of status messages reported */
    private int reportCount = 0;

    /** Close pending */
    private volatile boolean closePending = false;

    /** Close reason */
    private String closeReason = null;

    /**
     * Constructs a new channel using a normal socket.
     *
     * @param executor scheduler instance
     * @param options options map
     * @param host the server host name
     * @param port the TCP port on which the remote server is listening
     * @param stats the socket I/O statistics collector
     */
    public TcpChannel(ScheduledExecutorService executor, Map<String, Object> options, String host, int port, DefaultChannelStats stats) {
        super(options, stats);
        this.executor = executor;
        this.host = host;
        this.port = port;
    }

    /**
     * Constructs a new channel using an existing socket.
     *
     * @param executor scheduler instance
     * @param options options map
     * @param socket the remote socket instance
     * @param in the input stream
     */
    public TcpChannel(ScheduledExecutorService executor, Map<String, Object> options, Socket socket, InputStream in) {
        this(executor, options, socket.getLocalAddress().getHostName(), socket.getLocalPort(), new DefaultChannelStats());
        this.socket = socket;
        this.input = in; // Socket is already connected
    }

    /**
     * Constructs a new channel using an SSL socket.
     *
     * @param executor scheduler instance
     * @param options options map
     * @param sslEngine the SSL engine
     * @param host the server host name
     * @param port the TCP port on which the remote server is listening
     * @param stats the socket I/O statistics collector
     */
    public TcpChannel(ScheduledExecutorService executor, Map<String, Object> options, SSLEngine sslEngine, String host, int port, DefaultChannelStats stats) {
        this(executor, options, host, port, stats);
        this.sslEngine = sslEngine;
    }

    /**
     * Attempts to connect to the host name and port the channel points to.
     *
     * @param listener listener to subscribe to channel call back events
     *
     * @throws IOException thrown if a connection cannot be established
     */
    @Override
    public void setListener(ChannelListener listener) throws IOException {
        // Start establishing network connection
        if (socket == null) try {
            socket = sslEngine == null ? new Socket(getProxy()) : new SslSocket(sslEngine, (DefaultChannelStats)getStats());
            configureSocket(socket);
            socket.connect(new InetSocketAddress(host, port));
        } catch (Exception e) {
            NetUtils2.closeQuietly(socket, input, output);
            socket = null;
            throw new IOException(NetUtils2.connectFailureMessage(host, port, e));
        }

        inactivityTimeoutMs = getInactivityTimeout() * 1000;
        input = wrapInput(input == null ? socket.getInputStream() : input);
        output = new java.io.BufferedOutputStream(wrapOutput(output == null ? socket.getOutputStream() : output), socket.getSendBufferSize());

        if (listener != null) monitorTask = new MonitorTask(listener, socket.getInetAddress());
    }

    /** Closes the channel, or lets the monitor task close it if one is set */
    @Override
    public void close(String reason) {
        if (monitorTask == null) {
            // No monitor task, close immediately
            NetUtils2.closeQuietly(socket, input, output);
            socket = null;
        } else {
            closePending = true;
            closeReason = reason;
        }
    }

    /** Connected */
    @Override
    public boolean isOpen() {
        return socket != null;
    }

    /**
     * Schedules the monitor task at the I/O polling period.
     */
    @Override
    public void startMonitoring() {
        if (monitorTask != null) scheduledTask = executor.scheduleAtFixedRate(monitorTask, 0, getIoTimeout(), TimeUnit.MILLISECONDS);
    }

    /** {@inheritDoc} */
    @Override
    public InputStream getInputStream() throws IOException {
        return input;
    }

    /** {@inheritDoc} */
    @Override
    public OutputStream getOutputStream() throws IOException {
        return output;
    }

    /**
     * Returns the peer host name.
     *
     * @return Host name
     */
    public final String getRemoteHostName() {
        return socket.getInetAddress().getHostName();
    }

    /** Returns the port number the peer socket is bound to */
    public final int getRemotePort() {
        return socket.getPort();
    }

    /**
     * Returns the configured host name.
     *
     * @return Configured host name
     */
    public final String getHost() {
        return host;
    }

    /**
     * Returns the configured port number.
     *
     * @return Configured port number
     */
    public final int getPort() {
        return port;
    }

    /** Channel monitor. */
    final class MonitorTask implements Runnable {

        /** Channel listener reference */
        private final ChannelListener listener;

        /** Metrics and states */
        private long lastBytesIn = 0;
        private long lastBytesOut = 0;
        private long lastReadTime = 0;
        private long lastActivityTime = 0;

        public MonitorTask(ChannelListener listener, InetAddress localAddress) {
            this.listener = listener;

            closePending = false;

            // Fire connected event
            listener.onConnected(localAddress);

            // Set initial reads and activity timestamps
            lastActivityTime = lastReadTime = NetUtils2.currentTimeMillis();
        }

        private void reportStats(long timestamp) {
            // Fire output event
            listener.onOutput(timestamp, output);

            // Fire write counter events
            long bytesOut = getStats().getWriteTotal();
            long counter = bytesOut - lastBytesOut;
            listener.onWriteCount(timestamp, counter);
            lastBytesOut = bytesOut;
            if (counter > 0) lastActivityTime = timestamp;
        }

        @Override
        public void run() {
            long timestamp = NetUtils2.currentTimeMillis();

            // Close pending
            if (closePending) {

                // Cancel task
                if (scheduledTask != null) {
                    scheduledTask.cancel(true);
                    scheduledTask = null;
                }

                // Report output pending statistics
                reportStats(timestamp);

                // Clean up resources
                NetUtils2.closeQuietly(socket, input, output);
                input = null;
                output = null;
                socket = null;
                executor = null;
                monitorTask = null;

                // Fire close event
                listener.onClose(closeReason);
                return;
            }

            int available = 0;
            try {
                available = input.available();
            } catch (Exception e) {
                // Let the next run close the channel and report the failure
                closeReason = e.toString();
                closePending = true;
                return;
            }
            if (available == 0)  {
                if (inactivityTimeoutMs > 0)  {
                    long interval = timestamp - Math.max(lastReadTime, lastActivityTime);
                    if (interval < 0) {
                        lastReadTime = lastActivityTime = reportCount = 0;
                    } else if (interval > inactivityTimeoutMs * (reportCount + 1)) {
                        listener.onStatus(timestamp, ++reportCount, NetUtils2.inactivityTimeoutMessage(inactivityTimeoutMs));
                    }
                }
            } else {
                // Fire input event
                listener.onInput(timestamp, input, available);

                // Fire read counter event
                long bytesIn = getStats().getReadTotal();
                listener.onReadCount(timestamp, bytesIn - lastBytesIn);
                lastBytesIn = bytesIn;
                lastReadTime = timestamp;
            }

            // Report output pending statistics
            reportStats(timestamp);
        }

    }

}
