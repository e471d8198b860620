package rtp;

/**
 * Constants and utilities for RTP/RTCP packets. 用于RTP / RTCP数据包的常量和实用程序。
 */
public final class RtpConstants {

    /**
     * Version of the RTP protocol.
     * RTP协议版本。
     */
    public static final int RTP_VERSION = 2;

    /**
     * RTCP packet type for sender report.
     * RTCP包类型用于发送者报告。
     */
    public static final int RTCP_SR = 200;

    /**
     * RTCP packet type for receiver report.
     * RTCP数据包类型，用于接收方报告。
     */
    public static final int RTCP_RR = 201;

    /**
     * RTCP packet type for source description.
     * 源描述的RTCP数据包类型。
     */
    public static final int RTCP_SDES = 202;

    /**
     * RTCP packet type for BYE packet type.
     * BYE包类型中的RTCP包类型。
     */
    public static final int RTCP_BYE = 203;

    /**
     * RTCP packet type for APP packet type.
     * APP包类型的RTCP包类型。
     */
    public static final int RTCP_APP = 204;

    /**
     * Maximum size of an RTP packet.
     * RTP数据包的最大大小。
     */
    public static final int MAX_PACKET_SIZE = 1400;

    /**
     * Default RTP clock rate in Hz. 默认RTP时钟速率（以Hz为单位）。
     */
    public static final int CLOCK_RATE = 90000;

    /**
     * Prevents instantiation. 防止实例化。
     */
    private RtpConstants() {
    }

    /**
     * Returns an even value not less than the value given. 返回不小于给定值的偶数值。
     * @param value Value to convert. 要转换的值。
     * @return Even value. 偶数值。
     */
    public static final int toEven( int value ) {
        // Odd values are bumped up by one. For example, 5 gives 6, 6 stays 6, and -3 gives -2.
        // Integer.MAX_VALUE overflows to Integer.MIN_VALUE.
        return ( 0 == ( value & 1 ) ) ? value : (value+1);
    }
}
