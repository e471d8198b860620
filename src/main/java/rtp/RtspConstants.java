/*
 * Gathers shared protocol values: default port, the "RTSP/1.0" version string used when formatting
 * messages, the SDP content type, identifier length, timeout and Connection header values; the
 * private constructor blocks instantiation.
 */
package rtp;

public final class RtspConstants {
  public static final int DEFAULT_PORT = 554;
  public static final String PROTOCOL_VERSION = "RTSP/1.0";
  public static final String SDP_CONTENT_TYPE = "application/sdp";
  public static final int ID_LENGTH = 36;
  public static final int TIMEOUT_SECONDS = 60;

  public static final String CONNECTION_CLOSE = "close";
  public static final String CONNECTION_KEEP_ALIVE = "Keep-Alive";

  private RtspConstants() {
  }
}
