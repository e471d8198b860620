package rtp;

/**
 * Base class for RTCP packets. RTCP数据包的基类
 */
public abstract class RtcpPacket {

    /** Source identifier (SSRC). 源标识符。 */
    public final int ssrc;

    public RtcpPacket( int ssrc ) {
        this.ssrc = ssrc;
    }

    /**
     * Returns a hash code based on the SSRC.
     * @return SSRC.
     */
    @Override
    public final int hashCode() {
        // This is final, so every subclass hashes by ssrc. A subclass equals must never equate
        // packets of different ssrcs.
        return this.ssrc;
    }
}
