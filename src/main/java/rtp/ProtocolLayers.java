package rtp;

import com.quanoria.uv.ProtocolLayerInfo;

/**
 * Common creation of protocol layer information.
 */
public final class ProtocolLayers {

    /** Read failed error message */
    public static final String READ_FAILED_MESSAGE = "Failed to read bytes from the transport input stream";

    /** Write failed error message */
	public static final String WRITE_FAILED_MESSAGE = "Failed to write bytes to the transport output stream";

    /** Connection closed message */
    public static final String CONNECTION_CLOSED_MESSAGE = "Closed because of header 'Connection: close'";

    /** Constructor is private, because this class only groups some utility methods. */
    private ProtocolLayers() {}

    /**
     * Returns the protocol layer info corresponding to the given I/O stream bytes count.
     *
     * @param protocolInfo protocol information flow object
     * @param startTime start time
     * @param stopTime stop time
     *
     * @return a protocol layer information
     */
    public static ProtocolLayerInfo createLayerInfo(ProtocolInfo protocolInfo, long startTime, long stopTime) {
        return protocolInfo.getReadTotal() == 0
            ? new ProtocolLayerInfo(protocolInfo.getReadCount(), protocolInfo.getWriteCount(), startTime, stopTime)
            : new ProtocolLayerInfo(protocolInfo.getReadCount(), protocolInfo.getWriteCount(), startTime, stopTime, protocolInfo.getReadTotal(), protocolInfo.getWriteTotal())
        ;
    }

    /**
     * Constructs a protocol layer object from the given transport layer.
     *
     * @param tl transport layer instance from which the information will be gathered
     *
     * @return a protocol layer object
     */
    public static ProtocolLayerInfo createLayerInfoFrom(TransportLayer tl) {
        final ProtocolInfo pi = tl.getStats();
        return new ProtocolLayerInfo(pi.getReadTotal(), pi.getWriteTotal(), tl.getReceivedCount(), tl.getSentCount());
    }

}
