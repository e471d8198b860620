/*
 * Contract for a simulated NAT: port and address translation, plus an inbound check that can
 * depend on outbound traffic recorded earlier per local address.
 */
package rtp;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;

public interface NatFilter {
	
	int mapPort(int port);
	
	InetSocketAddress mapAddress(InetSocketAddress address);
	
	/**
	 * Implementations may base this decision on what recordOutgoing has recorded for the same
	 * local address.
	 */
	boolean accepts(InetSocketAddress localAddress, DatagramPacket packet);
	
	void recordOutgoing(InetSocketAddress localAddress, DatagramPacket packet);

}
