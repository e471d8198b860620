package rtp;

/**
 * RTP payload type numbers (RFC 3551).
 */
public final class PayloadTypes {

    private PayloadTypes() {
    }

    /** Dynamic payload types (96-127) have no fixed format, so SDP must map them. */
    public static boolean needsRtpMap( final int payloadType ) {
        return payloadType >= 96;
    }
}
