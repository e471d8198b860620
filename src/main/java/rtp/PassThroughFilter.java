/*
 * The base NAT filter: identity port and address mapping, accepts every packet, and records
 * nothing. Subclasses override only what they change.
 */
package rtp;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;

public class PassThroughFilter implements NatFilter {

	@Override
	public int mapPort(int port) {
		return port;
	}

	@Override
	public InetSocketAddress mapAddress(InetSocketAddress address) {
		return address;
	}

	@Override
	public boolean accepts(InetSocketAddress address, DatagramPacket packet) {
		return true;
	}

	@Override
	public void recordOutgoing(InetSocketAddress address, DatagramPacket packet) {
		// empty
	}

}
