/*
 * Turns an incoming STUN message into a reply, or returns null to refuse it.
 */
package rtp;

import java.net.SocketAddress;

public interface PacketFilter {

  StunMessage filter(long timestamp, SocketAddress srcAddress, StunMessage msg);
}
