/*
 * Simulates a full-cone NAT: ports are shifted by portOffset (1000 by default), and inherited
 * accepts admits every inbound packet.
 */
package rtp;

import java.net.InetSocketAddress;

public final class FullConeFilter extends PassThroughFilter implements NatFilter {
	
	private final int portOffset;
	
	public FullConeFilter() {
		this(1000);
	}
	
	public FullConeFilter(int portOffset) {
		this.portOffset = portOffset;
	}

	@Override
	public int mapPort(int port) {
		return portOffset + port;
	}
	
	@Override
	public InetSocketAddress mapAddress(InetSocketAddress address) {
		// Keeps the IP and shifts only the port, e.g. 5000 becomes 6000 with the default offset.
		return new InetSocketAddress(address.getAddress(), mapPort(address.getPort()));
	}

}
