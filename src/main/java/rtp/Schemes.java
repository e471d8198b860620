/*
 * Holds the "rtsp" and "rtspu" URL scheme names.
 */
package rtp;

public final class Schemes {
  public static final String RTSP_SCHEME = "rtsp";
  public static final String RTSPU_SCHEME = "rtspu";

  private Schemes() {
  }
}
