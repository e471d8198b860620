/*
 * Static network helpers. They turn byte slices, host names and "host[:port]" text into
 * InetAddress and InetSocketAddress values, list local interface addresses, and classify hosts as
 * local. Most of them return null or drop an entry instead of throwing when parsing or lookup
 * fails.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.UrlInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class NetUtils {

	private NetUtils() {
		// empty
	}
	
	/**
	 * Copies the slice ip.array[ip.offset, ip.offset+ip.length) into its own array; getByAddress
	 * accepts only 4- or 16-byte lengths, and any other length or failure returns null.
	 */
	public static InetAddress toInetAddress(ByteArray ip) {
		InetAddress address = null;
		try {
			final byte[] a = new byte[ip.length];
			System.arraycopy(ip.array, ip.offset, a, 0, ip.length);
			address = InetAddress.getByAddress(a);
		}
		catch (Exception e) {
		}
		return address;
	}
	
	public static InetAddress resolveHost(String host) {
		InetAddress address = null;
		try {
			// Can involve a name lookup; a failure yields null rather than an exception.
			address = InetAddress.getByName(host);
		}
		catch (Exception e) {
		}
		return address;
	}
	
	public static InetSocketAddress toSocketAddress(String destination, int port) {
		
		InetSocketAddress address = null;
		if (destination != null) {
			destination = destination.trim();
			if (destination.length() != 0) {
				try {
					final UrlInfo info = UrlInfo.parseUrl("ip://"+ destination, port);
					address = new InetSocketAddress(info.host, info.port);
				}
				catch (Exception e) {
				}
			}
		}
		return address;
	}
	
	public static String[] getLocalHostAddresses() throws Exception {
		
		final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		
		final List<String> localHostAddresses = new ArrayList<String>();
		while (interfaces.hasMoreElements()) {
			final NetworkInterface iface = interfaces.nextElement();
			// Interfaces that are down, and loopback interfaces, are skipped; every address of
			// each remaining interface is listed as text.
			if (!iface.isUp() || iface.isLoopback()) {
				continue;
			}
			final Enumeration<InetAddress> addresses = iface.getInetAddresses();
			while (addresses.hasMoreElements()) {
				final String hostAddress = addresses.nextElement().getHostAddress();
				localHostAddresses.add(hostAddress);
			}
		}
		
		return localHostAddresses.toArray(new String[localHostAddresses.size()]);
		
	}

	/**
	 * True for loopback or site-local addresses, such as 192.168.x.x or 10.x.x.x.
	 */
	public static boolean isLocalHost(String url) {
		final InetAddress h = resolveHost(url);
		if (h == null) {
			// OOPS, that's disturbing : assume local
			return true;
		}
		return h.isLoopbackAddress() || h.isSiteLocalAddress();
	}
	
	public static InetSocketAddress[] parseSocketAddresses(String addresses, int port) {
		if (addresses == null) {
			return new InetSocketAddress[0];
		}
		final List<InetSocketAddress> relays = new ArrayList<InetSocketAddress>();
		// Entries that are blank or fail to parse become null in toSocketAddress and are dropped,
		// so "a,,b" gives at most two addresses.
		for (final String address : addresses.split(",")) {
			 final InetSocketAddress inetSocketAddress = NetUtils.toSocketAddress(address, port);
			 if (inetSocketAddress != null) {
				// add to the list
				 relays.add(inetSocketAddress);
			 }
		}
		return relays.toArray(new InetSocketAddress[relays.size()]);
	}
	
}
