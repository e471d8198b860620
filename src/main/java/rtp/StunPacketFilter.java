package rtp;

import java.net.DatagramPacket;

/**
 * STUN packet recognizer.
 */
public class StunPacketFilter extends AbstractDatagramHandler {

    /** The protocol names recognized by this filter. */
    private static final String[] PROTOCOL_NAMES = new String[] { "stun" };

    /**
     * Tests whether the packet is a STUN message.
     *
     * @param dp the datagram packet object
     *
     * @return the datagram packet if it is a STUN message; null otherwise
     */
    @Override
    public Object onPacket(DatagramPacket dp) {
        Object o = dp;
        final byte[] data = dp.getData();
        final int i = dp.getOffset();
        // a STUN message is at least as long as its 20-byte header
        if (dp.getLength() < 20) {
            o = null;
        // check first two bits for value 0
        } else if ((data[i] & ((byte)0xC0)) != 0) {
            o = null;
        // check last two bits of the message length for value 0
        } else if ((data[i + 3] & ((byte)0x03)) != 0) {
            o = null;
        // check magic cookie
        } else if (
            data[i + 4] != 0x21 ||
            data[i + 5] != 0x12 ||
            data[i + 6] != (byte)0xA4 ||
            data[i + 7] != 0x42
        ) {
            o = null;
        }
        return o;
    }

    /** {@inheritDoc} */
    @Override
    public final String[] getInterfaces() {
        return PROTOCOL_NAMES;
    }

}
