package rtp;

/**
 * Output stage of a send-only session (SendOnlyRtpSession.setSink).
 */
public interface OutputFilter {
}
