package rtp;

/**
 * Base class for RTCP packets. RTCP数据包的基类
 */
public abstract class RtcpPacket {

    /** RTCP packet type. RTCP包的类型。 */
    public final int type;

    public RtcpPacket( int type ) {
        this.type = type;
    }

    /**
     * Returns a hash code based on the packet type.
     * @return Packet type.
     */
    @Override
    public final int hashCode() {
        // This is final, so every subclass hashes by type. A subclass equals must never equate
        // packets of different types.
        return this.type;
    }
}
