package rtp;

import java.net.DatagramPacket;

/**
 * UDP packet recognizer. Passes on the given datagram packet.
 */
public final class UdpPacketFilter extends AbstractDatagramHandler {

    /** The protocol names recognized by this filter. */
    private static final String[] PROTOCOL_NAMES = new String[] { "udp" };

    /** {@inheritDoc} Passes on the given datagram packet object. */
    @Override
    public Object onPacket(DatagramPacket dp) {
        return dp;
    }

    /** {@inheritDoc} */
    @Override
    public final String[] getInterfaces() {
        return PROTOCOL_NAMES;
    }

}
