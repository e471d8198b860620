/*
 * An IP address as raw bytes plus a port, the form used in STUN address attributes, with
 * conversions to and from InetSocketAddress. Equality compares the port and the address bytes.
 */
package rtp;

import com.quanoria.io.ByteArray;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final class TransportAddress {
	
	public final byte[] address;
	
	public final int port;

	public TransportAddress(byte[] address, int port) {
		this.address = address;
		this.port 	 = port;
	}
	
	/**
	 * Returns null for null, for non-InetSocketAddress values and for unresolved addresses; each
	 * failure inside the try is caught.
	 */
	public static TransportAddress fromSocketAddress(SocketAddress socketAddress) {
		TransportAddress transportAddress = null;
		if (socketAddress != null) {
			try {
				final InetSocketAddress s = (InetSocketAddress) socketAddress;
				transportAddress = new TransportAddress(s.getAddress().getAddress(), s.getPort());
			}
			catch (Exception e) {
			}
		}
		return transportAddress;
	}
	
	public static InetSocketAddress toSocketAddress(TransportAddress transportAddress) {
		InetSocketAddress inetSocketAddress = null;
		if (transportAddress != null) {
			try {
				// getByAddress accepts only 4- or 16-byte arrays; other lengths end up as null.
				inetSocketAddress = new InetSocketAddress(InetAddress.getByAddress(transportAddress.address), transportAddress.port);
			}
			catch (Exception e) {
			}
		}
		return inetSocketAddress;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other == null || !(other instanceof TransportAddress)) {
			return false;
		}
		final TransportAddress t = (TransportAddress) other;
		if (port != t.port) {
			return false;
		}
		// Wrapping in ByteArray compares the bytes by content rather than by array identity.
		final ByteArray a0 = new ByteArray(address);
		final ByteArray a1 = new ByteArray(t.address);
		return a0.equals(a1);
	}

	@Override
	public int hashCode() {
		// Uses only the port, which stays consistent with equals because equal addresses always
		// share a port.
		return port;
	}	
}
