/*
 * Finds the public addresses of local UDP sessions by probing configured STUN servers, layered
 * over another NatSocket. Every session created while servers are set gets a ServerSession filter
 * holding one PublicAddressProbe per server not yet marked invalid. tick drives the probes'
 * requests and retries, acceptPacket hands server responses to the matching probe, and each
 * probe's outcome feeds the DiscoveryListener. setServers has to be called before createSession or
 * discover, or no probing takes place, and the mapper from createPortMapper reads the addresses
 * the sessions agree on.
 */
package rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * NAT discovery client.
 */
public final class NatDiscoveryClient extends DelegatingAcceptor implements NatSocket {

  /**
   * One probing session per local address opened while servers were configured; tick and the port
   * mapper both read from it.
   */
  private final Map<InetSocketAddress, ServerSession> serverSessions = new ConcurrentHashMap<InetSocketAddress, ServerSession>();

  private PacketFilter packetFilter = null;
  /**
   * Servers whose probes gave up. The set is shared by all sessions, so a server that failed on
   * one local port is skipped when later sessions add their servers.
   */
  private Set<InetSocketAddress> invalidServers = Collections.newSetFromMap(new ConcurrentHashMap<InetSocketAddress, Boolean>());
  private InetSocketAddress[] serverAddresses = null;
  private DiscoveryListener listener = new NoOpDiscoveryListener();

  public NatDiscoveryClient(NatSocket acceptor) {
    super(acceptor);
  }

  /**
   * Without configured servers the default filter is used; otherwise the resolver reports the
   * addresses found by the probing sessions.
   */
  public NatFilter createPortMapper() {
    return ArrayUtils.isEmpty(serverAddresses) ? NatFilters.getDefaultFilter()
        : new MappedAddressResolver();
  }

  @Override
  public NatSocket.NatSession createSession(InetSocketAddress localAddress, ExecutorService writeExe,
      Map<String, Object> options)
      throws UnknownHostException, IOException {
    // The underlying session is opened first, so a failure there leaves no probing session behind.
    final NatSocket.NatSession natSession = super.createSession(localAddress, writeExe, options);

    if (!ArrayUtils.isEmpty(serverAddresses)) {
      ServerSession session = new ServerSession(localAddress);

      serverSessions.put(localAddress, session);

      // The probe session is attached as a packet listener before servers are added, so it is
      // already registered when the first probe goes out.
      natSession.addListener(session, true);

      session.addServers(serverAddresses);
    }

    return natSession;
  }

  /**
   * The owner must call this repeatedly, because it is what sends and retries the probe requests
   * of every open session.
   */
  public void tick(final long nanotime) {
    for (ServerSession session : serverSessions.values()) {
      session.tick(nanotime);
    }
  }

  public void setPacketFilter(PacketFilter packetFilter) {
    this.packetFilter = packetFilter;
  }

  public void setListener(DiscoveryListener listener) {
    this.listener = listener == null ? new NoOpDiscoveryListener() : listener;
  }

  @Override
  public void closeSession(InetSocketAddress localAddress) {
    // session is null when the address was opened without servers.
    final ServerSession session = serverSessions.remove(localAddress);

    removeListener(localAddress, session);

    super.closeSession(localAddress);
  }

  public void setServers(InetSocketAddress[] addresses) {
    serverAddresses = addresses;
  }

  /**
   * Opens numAddresses consecutive local ports on the wildcard address, starting at port, and
   * fires the first probe of each at once. For example, port 23120 with 2 addresses opens 23120
   * and 23121. Returns false if any open fails.
   */
  public boolean discover(final int port, final int numAddresses, final ExecutorService writeExe,
      Map<String, Object> options) {
    int i = 0;
    boolean ok;

    try {
      final long nanotime = System.nanoTime();

      for (int j = 0; j < numAddresses; j++) {
        final InetSocketAddress address = new InetSocketAddress(port + j);

        createSession(address, writeExe, options);

        ServerSession serverSession = serverSessions.get(address);

        if (serverSession != null) {
          serverSession.tick(nanotime);
        }
      }

      ok = true;
    } catch (Exception e) {
      ok = false;

      // close every session of the range
      for (; i < numAddresses; i++) {
        closeSession(new InetSocketAddress(port + i));
      }
    }

    return ok;
  }

  /**
   * Gets one call per server that gave up, and one call when a session's probes have all reported.
   */
  public static interface DiscoveryListener {

    void onInvalidServer(InetSocketAddress address);

    void onDiscoveredPublicAddress(InetSocketAddress privateAddress, InetSocketAddress publicAddress);
  }

  public static class NoOpDiscoveryListener implements DiscoveryListener {

    @Override
    public void onInvalidServer(InetSocketAddress address) {
    }

    @Override
    public void onDiscoveredPublicAddress(InetSocketAddress privateAddress,
            InetSocketAddress publicAddress) {
    }
  }

  /**
   * Packet filter attached to one local session; it holds one probe per server address and routes
   * each server's STUN responses to that server's probe.
   */
  final class ServerSession extends StunPacketFilter {

    /**
     * Keyed by server address, which must equal the source address of the server's responses for
     * them to be routed.
     */
    private Map<SocketAddress, PublicAddressProbe> probes = new ConcurrentHashMap<SocketAddress, PublicAddressProbe>();
    /**
     * Counts probes that have finished, either with a first address or by giving up, toward the
     * completion report.
     */
    private AtomicInteger pendingCount = new AtomicInteger();

    private final InetSocketAddress localAddress;

    public ServerSession(InetSocketAddress localAddress) {
      this.localAddress = localAddress;
    }

    /**
     * Returns the encoded length, or -1 if encoding or writing failed, so callers count only
     * packets actually handed to write.
     */
    private int sendPacket(SocketAddress srcAddress, StunMessage msg) {
      int len;

      final byte[] buf = new byte[StunCodec.bufferSizeFor(msg)];

      try {
        len = StunCodec.encodeMessage(buf, 0, msg);

        write(new DatagramPacket(buf, 0, len, srcAddress));
      } catch (Exception ex) {
        len = -1;
      }

      return len;
    }

    /**
     * Yields the public address on which all reporting probes agree. For example, reports A and A
     * give A, reports A and B give null, and no reports give null.
     */
    public TransportAddress getPublicAddress() {
      TransportAddress address = null;
      TransportAddress tmp = null;

      for (PublicAddressProbe probe : probes.values()) {
        tmp = probe.getPublicAddress();

        if (tmp != null) {
          if (address != null) {
            if (!address.equals(tmp)) {
              address = null;
              break;
            }

            tmp = address;
          }

          address = tmp;
        }
      }

      return address;
    }

    public void tick(long nanotime) {
      for (PublicAddressProbe probe : probes.values()) {
        probe.tick(nanotime);
      }
    }

    /**
     * Each probe gets a transport that writes through this session to its server, and a listener
     * that reports back here.
     */
    public void addServers(InetSocketAddress[] addresses) {
      for (InetSocketAddress address : addresses) {
        if (!invalidServers.contains(address)) {
          PublicAddressProbe probe = new PublicAddressProbe();

          probe.setListener(new PublicAddressListener(address));
          probe.attachTransport(new ServerTransport(address));

          probes.put(address, probe);
        }
      }
    }

    @Override
    public boolean acceptPacket(long nanotime, DatagramPacket packet, Object notUsed) {
      boolean accept = false;

      try {
        final StunMessage msg = StunCodec.readMessage(packet);

        // Responses go to the probe keyed by the sender; responses from unknown senders are
        // refused.
        if (StunMessage.isResponse(msg)) {
          final PublicAddressProbe probe = probes.get(packet.getSocketAddress());

          if (probe == null) {
            accept = false;
          } else {
            ((ServerTransport) probe.getTransport()).onReceived(nanotime, packet.getLength(), msg);

            accept = true;
          }
        } else {
          // Read once, so a concurrent setPacketFilter cannot change the filter between the null
          // check and the call.
          final PacketFilter filter = packetFilter;

          if (filter != null) {
            final SocketAddress srcAddress = packet.getSocketAddress();
            final StunMessage response = filter.filter(nanotime, srcAddress, msg);

            // A null result from the filter refuses the request; otherwise the reply is sent back
            // to the sender and the packet is accepted.
            if (response == null) {
              accept = false;
            } else {
              sendPacket(srcAddress, response);

              accept = true;
            }
          } else {
            // With no filter, every non-response message is accepted without a reply.
            accept = true;
          }
        }
      } catch (Exception ignore) {
      }

      // A packet that fails to decode or route leaves accept false.
      return accept;
    }

    /**
     * Sorted by port only, so two addresses with the same port count as one entry.
     */
    public Collection<TransportAddress> getPublicAddresses() {
      final Comparator<TransportAddress> comparator = new Comparator<TransportAddress>() {
        @Override
        public int compare(TransportAddress address1, TransportAddress address2) {
          return address1.port - address2.port;
        }
      };
      final Set<TransportAddress> publicAddresses = new TreeSet<TransportAddress>(comparator);

      for (PublicAddressProbe probe : probes.values()) {
        final TransportAddress publicAddress = probe.getPublicAddress();

        if (publicAddress != null) {
          publicAddresses.add(publicAddress);
        }
      }

      return publicAddresses;
    }

    /**
     * Receives the outcomes of the probe for one server.
     */
    final class PublicAddressListener implements PublicAddressProbe.ProbeCallback {

      private TransportAddress publicAddress = null;

      private final InetSocketAddress serverAddress;

      public PublicAddressListener(InetSocketAddress serverAddress) {
        this.serverAddress = serverAddress;
      }

      /**
       * Fires the completion report once the count of finished probes reaches the current probe
       * count. Because onClosed removes its probe first, the size it compares against can shrink.
       */
      private void checkAllDone() {
        final int numPending = pendingCount.incrementAndGet();

        if (numPending >= probes.size()) {
          listener.onDiscoveredPublicAddress(localAddress,
                  TransportAddress.toSocketAddress(getPublicAddress()));
        }
      }

      @Override
      public void onClosed() {
        // Through the shared invalid set, the removal and the invalid report happen once per
        // server across all sessions.
        if (!invalidServers.contains(serverAddress)) {
          invalidServers.add(serverAddress);
          probes.remove(serverAddress);
          listener.onInvalidServer(serverAddress);
        }

        checkAllDone();
      }

      @Override
      public void onAddress(TransportAddress addr) {
        // Only the first address counts toward completion; later changes are only printed.
        if (publicAddress == null) {
          publicAddress = addr;
          checkAllDone();
        } else {
          System.out.println("PublicAddress was changed: " + addr.port);
        }
      }
    }

    /**
     * Transport from a probe to one server: sends go out through this session's write, and replies
     * arrive through onReceived from acceptPacket.
     */
    final class ServerTransport implements TrafficTransport {

      private final DefaultChannelStats stats = new DefaultChannelStats();

      private long receivedCount = 0, sentCount = 0;
      private TransportListener callback = null;
      private final SocketAddress address;

      public ServerTransport(SocketAddress address) {
        this.address = address;
      }

      @Override
      public ProtocolInfo onClosed() {
        return stats;
      }

      /**
       * Probes enter the probes map only after attachTransport has set the callback, so the
       * callback is in place by the time responses are routed here.
       */
      public void onReceived(long nanotime, final int len, final StunMessage msg) {
        ++receivedCount;

        stats.recordRead(len);
        stats.addReadTotal(len);

        callback.onPacket(nanotime, msg);
      }

      @Override
      public void setCallback(TransportListener callback) {
        this.callback = callback;
        // Notifies the new callback at once, which makes the probe clear its transaction pool.
        this.callback.onClosed();
      }

      @Override
      public void send(StunMessage msg) {
        // Failed sends are counted neither in sentCount nor in the stats.
        final int len = sendPacket(address, msg);

        if (len >= 0) {
          ++sentCount;

          stats.recordWrite(len);
          stats.addWriteTotal(len);
        }
      }

      @Override
      public void close(String reason) {
        // Passed to the probe as an error, which clears its pending transactions.
        callback.onError(reason);
      }

      @Override
      public long getReceivedCount() {
        return receivedCount;
      }

      @Override
      public long getSentCount() {
        return sentCount;
      }
    }
  }

  final class MappedAddressResolver extends PassThroughFilter implements NatFilter {

    public MappedAddressResolver() {
    }

    @Override
    public int mapPort(int port) {
      // Sessions are keyed by the address given to createSession, so only sessions opened on the
      // wildcard address with this port match, as discover opens them. The result is 0 when there
      // is no session or the probes disagree.
      ServerSession session = serverSessions.get(new InetSocketAddress(port));
      final int mappedPort;

      if (session == null) {
        mappedPort = 0;
      } else {
        TransportAddress address = session.getPublicAddress();

        mappedPort = address == null ? 0 : address.port;
      }

      return mappedPort;
    }

    @Override
    public InetSocketAddress mapAddress(InetSocketAddress address) {
      ServerSession session = serverSessions.get(address);
      InetSocketAddress mappedAddress;

      if (session == null) {
        mappedAddress = null;
      } else {
        // Null when the probes have not agreed on a public address.
        mappedAddress = TransportAddress.toSocketAddress(session.getPublicAddress());
      }

      return mappedAddress;
    }
  }
}
