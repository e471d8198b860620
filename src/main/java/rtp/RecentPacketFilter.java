package rtp;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shifts local ports by a fixed offset and accepts only packets from remote
 * addresses that were recently sent a packet.
 */
public final class RecentPacketFilter extends PassThroughFilter implements NatFilter {
  // local address to the time each remote address was last sent a packet
  private Map<InetSocketAddress, Map<SocketAddress, Long>> recentPackets;
  private final int portOffset;
  private final long windowNanos;

  /**
   * The default uses a port offset of 1000 and a negative window, so any remote address ever sent
   * to stays accepted.
   */
  public RecentPacketFilter() {
    this(-1L);
  }

  public RecentPacketFilter(int portOffset, long windowNanos) {
    this.recentPackets = new ConcurrentHashMap<InetSocketAddress, Map<SocketAddress, Long>>();
    this.portOffset = portOffset;
    this.windowNanos = windowNanos;
  }

  public RecentPacketFilter(long windowNanos) {
    this(1000, windowNanos);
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
    boolean result = false;
    // A local address that has never sent anything rejects every packet.
    final Map<SocketAddress, Long> map = recentPackets.get(localAddress);
    if (map != null) {
      final Long lastSeen = map.get(packet.getSocketAddress());
      if (lastSeen != null) {
        // a negative window accepts any address ever sent to
        if (windowNanos < 0L) {
          result = true;
        } else {
          // Subtracting before comparing keeps the test right across nanoTime wraparound; with a 5
          // s window, a reply 3 s after sending gives 3 - 5 < 0 and is accepted.
          result = (System.nanoTime() - lastSeen - windowNanos) < 0L;
        }
      }
    }
    return result;
  }

  @Override
  public synchronized void recordOutgoing(InetSocketAddress localAddress, DatagramPacket packet) {
    Map<SocketAddress, Long> map = recentPackets.get(localAddress);
    if (map == null) {
      recentPackets.put(localAddress, map = new ConcurrentHashMap<SocketAddress, Long>());
    }
    map.put(packet.getSocketAddress(), System.nanoTime());
  }

}
