/*
 * Simulates an address-restricted NAT. recordOutgoing notes, for each local address, when each
 * remote IP was last sent to. accepts lets an inbound packet through only if its source IP is in
 * that record, whatever its source port. With a negative timeout a recorded peer stays accepted
 * forever; otherwise it is accepted only for timeoutNanos after the last send. Ports are shifted
 * by portOffset.
 */
package rtp;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AddressRestrictedFilter extends PassThroughFilter implements NatFilter {
	
	/**
	 * Maps a local address to (remote IP to the System.nanoTime of the last send); each send
	 * overwrites the entry, and entries are never removed.
	 */
	private final Map<InetSocketAddress,Map<InetAddress,Long>> sessions = new ConcurrentHashMap<InetSocketAddress, Map<InetAddress,Long>>();	
	
	private final int portOffset;
	
	private final long timeoutNanos;
	
	public AddressRestrictedFilter() {
		// A negative timeout turns off expiry, so accepted peers never time out.
		this(-1L);
	}
	
	public AddressRestrictedFilter(long timeoutNanos) {
		this(1000, timeoutNanos);
	}
	
	public AddressRestrictedFilter(int portOffset, long timeoutNanos) {
		this.portOffset   = portOffset;
		this.timeoutNanos = timeoutNanos;
	}
	
	@Override
	public int mapPort(int port) {
		return portOffset + port;
	}
	
	@Override
	public InetSocketAddress mapAddress(InetSocketAddress address) {
		return new InetSocketAddress(address.getAddress(), mapPort(address.getPort()));
	}

	@Override
	public boolean accepts(InetSocketAddress localAddress, DatagramPacket packet) {
		final Map<InetAddress,Long> peers = sessions.get(localAddress);
		if (peers == null) {
			return false;
		}
		final Long when = peers.get(packet.getAddress());
		if (when == null) {
			return false;
		}
		// Written as a difference so nanoTime wraparound does not matter: with timeout 5e9 ns, a
		// send 3e9 ns ago gives 3e9-5e9 < 0 and is accepted; a send 6e9 ns ago is rejected.
		return (timeoutNanos < 0L) ? true : (System.nanoTime()- when.longValue() -timeoutNanos < 0L); 
	}

	@Override
	public synchronized void recordOutgoing(InetSocketAddress localAddress, DatagramPacket packet) {
		Map<InetAddress,Long> peers = sessions.get(localAddress);
		if (peers == null) {
			peers = new ConcurrentHashMap<InetAddress,Long>();
			sessions.put(localAddress, peers);
		}
		peers.put(packet.getAddress(), Long.valueOf(System.nanoTime()));
	}	

}
