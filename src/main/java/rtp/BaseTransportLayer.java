package rtp;

import java.util.HashMap;
import java.util.Map;

/**
 * Base transport layer object.
 *
 * @see TransportLayer
 */
public abstract class BaseTransportLayer implements TransportLayer {

    /** Transport layer identifier */
    private final String id;

    /** Transport layer options set map */
    private final Map<String, Object> options;

    /** Received packet counter */
    private long receivedCount = 0;

    /** Send packet counter */
    private long sentCount = 0;

    /** Channel statistics object */
    private final DefaultChannelStats stats;

    /**
     * Creates a new transport layer instance.
     *
     * @param id transport layer instance identifier
     * @param options options set map
     */
    public BaseTransportLayer(String id, Map<String, Object> options) {
        this(id, options, new DefaultChannelStats());
    }

    /**
     * Creates a new transport layer instance.
     *
     * @param id transport layer instance identifier
     * @param options options set map
     * @param stats statistics flow object
     */
    public BaseTransportLayer(String id, Map<String, Object> options, DefaultChannelStats stats) {
        this.id = id;
        this.options = options == null ? new HashMap<String, Object>(4) : options;
        this.stats = stats;
    }

    /** Returns the transport layer instance identifier. */
    @Override
    public final String getId() {
        return id;
    }

    /**
     * Update received packet statistics.
     *
     * @param read number of read bytes to record
     */
    protected final void onReceived(int read) {
        receivedCount++;
        stats.recordRead(read);
        stats.addReadTotal(read);
    }

    /**
     * Returns the protocol info object responsible for collecting I/O statistics.
     *
     * @return protocol info
     */
    @Override
    public final ProtocolInfo getStats() {
        return stats;
    }

    /**
     * Update packet sent and total sent statistics.
     *
     * @param write number of write bytes to record
     */
    protected final void onSent(int write) {
        sentCount++;
        stats.recordWrite(write);
        stats.addWriteTotal(write);
    }

    /**
     * Returns the total number of received packets.
     *
     * @return total number of received packets
     */
    @Override
    public final long getReceivedCount() {
        return receivedCount;
    }

    /**
     * Returns the total number of sent packets.
     *
     * @return the total number of sent packets
     */
    @Override
    public final long getSentCount() {
        return sentCount;
    }

    /**
     * Returns the options set map.
     *
     * @return options set map.
     */
    @Override
    public final Map<String, Object> getOptions() {
        return options;
    }

}
