/*
 * Recognises RTP packets by their version bits alone, returning the packet as handler data or null
 * to pass it on.
 */
package rtp;

import java.net.DatagramPacket;

/**
 * Accepts packets whose version bits are 2
 */
public class RtpHandler
        extends AbstractDatagramHandler {

  private static final String[] NAMES = new String[]{"rtp"};

  @Override
  public Object onPacket(final DatagramPacket p) {
    final byte data[] = p.getData();
    final int offset = p.getOffset();
    final int b = data[offset] & 0xff;
    // Mask 0xc0 keeps the top two bits, so first bytes 0x80 through 0xBF pass and 0x40 does not.
    return (b & 0xc0) == 0x80 ? p : null;
  }

  @Override
  public final String[] getInterfaces() {
    return NAMES;
  }
}
