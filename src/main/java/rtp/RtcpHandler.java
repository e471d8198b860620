/*
 * Recognises RTCP packets for session dispatch. onPacket returns the packet itself when the
 * version bits and packet type match, and null otherwise so the next listener can try.
 */
package rtp;

import java.net.DatagramPacket;

/**
 * Accepts RTP version 2 packets with payload type 200 or 201
 */
public class RtcpHandler
        extends AbstractDatagramHandler {

  private static final String[] NAMES = new String[]{"rtcp"};

  @Override
  public Object onPacket(final DatagramPacket p) {
    Object result = p;
    final byte data[] = p.getData();
    final int offset = p.getOffset();
    final int b = data[offset] & 0xff;
    final int pt = data[offset + 1] & 0xff;

    // The version sits in the top two bits of the first byte: 0x80 gives (0x80 >> 6) & 3 = 2.
    if (((b >> 6) & 0x3) != RtpConstants.RTP_VERSION) {
      result = null;
    } else {
      switch (pt) {
        case RtpConstants.RTCP_SR:
        case RtpConstants.RTCP_RR:
          break;
        default:
          result = null;
      }
    }

    return result;
  }

  @Override
  public final String[] getInterfaces() {
    return NAMES;
  }
}
