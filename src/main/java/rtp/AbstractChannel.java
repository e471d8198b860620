package rtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared utility methods for channels.
 */
public abstract class AbstractChannel implements Channel {

    /** Options set dictionary */
    private final Map<String, Object> options;

    /** Channel i/o counters */
    private final DefaultChannelStats stats;

    /**
     * Creates a new channel that uses new I/O statistics and the options set map.
     *
     * @param options an options set map
     */
    public AbstractChannel(Map<String, Object> options) {
        this(options, new DefaultChannelStats());
    }

    /**
     * Creates a new channel that uses the given I/O statistics object and
     * the options set map.
     *
     * @param options an options set map
     * @param stats I/O statistics object
     */
    public AbstractChannel(Map<String, Object> options, DefaultChannelStats stats) {
        this.options = options == null ? new HashMap<String, Object>(4) : options;
        this.stats = stats;
    }

    /**
     * Option getter -- convert value to integer.
     *
     * @param option option name
     * @param defaultValue default value
     *
     * @return integer value
     */
    protected final int getIntOption(String option, int defaultValue) {
        return NetUtils2.asInt(getOptions().get(option), defaultValue);
    }

    /**
     * Returns the object responsible for collecting I/O statistics.
     *
     * @return I/O statistics collector
     */
    @Override
    public final ProtocolInfo getStats() {
        return stats;
    }

    /**
     * Wraps and returns the given input stream instance.
     *
     * @param in input I/O stream to wrap
     *
     * @return wrapped stream
     */
    protected final InputStream wrapInput(InputStream in) {
        return stats.new TrackingInputStream(in);
    }

    /**
     * Wraps and returns the given output stream instance.
     *
     * @param out output I/O stream to wrap
     *
     * @return wrapped stream
     */
    protected final OutputStream wrapOutput(OutputStream out) {
        return stats.new TrackingOutputStream(out);
    }

    /**
     * Configures the given socket instance.
     *
     * @param socket socket instance to configure
     */
    protected final void configureSocket(Socket socket) throws IOException {
        if (!getBooleanOption(ChannelOptions.SO_ENABLE_CONFIGURATION, false)) return;  // Socket set-up is disabled

        socket.setTcpNoDelay(getBooleanOption(ChannelOptions.SO_TCP_NO_DELAY, false));
        socket.setReceiveBufferSize(getIntOption(ChannelOptions.SO_RCV_BUF, 8192));
        socket.setSendBufferSize(getIntOption(ChannelOptions.SO_SND_BUF, 8192));
        socket.setTrafficClass(getIntOption(ChannelOptions.SO_TRAFFIC_CLASS, 0));
        SocketAddress localSocketAddress = getBindAddress();
        if (localSocketAddress != null) {
            socket.setReuseAddress(true);
            socket.bind(localSocketAddress);
        }
    }

    /**
     * Option getter -- convert value to boolean.
     *
     * @param option option name
     * @param defaultValue default value
     *
     * @return boolean value
     */
    protected final boolean getBooleanOption(String option, boolean defaultValue) {
        return NetUtils2.asBoolean(getOptions().get(option), defaultValue);
    }

    /**
     * Returns the internal options set map instance.
     *
     * @return options set map
     */
    @Override
    public final Map<String, Object> getOptions() {
        return options;
    }

    /**
     * Returns the I/O polling period in milliseconds.
     *
     * @return I/O polling period in milliseconds
     */
    protected final int getIoTimeout() {
        return NetUtils2.asInt(getOptions().get(ChannelOptions.IO_TIMEOUT), 100);
    }

    /**
     * Returns the socket inactivity timeout in seconds.
     *
     * @return inactivity timeout
     */
    protected final int getInactivityTimeout() {
        return NetUtils2.asInt(getOptions().get(ChannelOptions.IO_INACTIVITY_TIMEOUT), -1);
    }

    /**
     * Returns the proxy setting.
     *
     * @return proxy setting
     */
    protected final Proxy getProxy() {
        return NetUtils2.asProxy(getOptions().get(ChannelOptions.PROXY));
    }

    /**
     * Returns the socket bind value.
     *
     * @return socket address bind value or null
     */
    protected final SocketAddress getBindAddress() {
        return NetUtils2.asSocketAddress(getOptions().get(ChannelOptions.SO_BIND_ADDRESS));
    }

}
