/*
 * Runs a local STUN responder and a discovery client against it in one process. main opens the
 * responder on port 8888 with BindingResponder, then builds a NatDiscoveryClient over a wrapped
 * datagram acceptor, points it at localhost:8888, opens local port 23120 and ticks the client
 * every 100 ms. Each session the responder opens gets a RelaySession, which answers requests
 * through the packet filter and refuses responses.
 */
package rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public final class StunDemo extends DelegatingAcceptor implements NatSocket {

  public static void main(String[] args) throws Exception {
    final StunDemo server = new StunDemo(new UdpDatagramAcceptor("test"));
    
    server.setPacketFilter(new BindingResponder());
    server.createSession(new InetSocketAddress(8888), ExecutorFactory.newExecutor(), null);
    
    System.out.println("STUN server is started at 8888");
    // Pauses before the client starts probing.
    Thread.sleep(1000);

    
    final NatDiscoveryClient udpSession = new NatDiscoveryClient(NatFilters.wrap(new UdpDatagramAcceptor("test"), "port-restricted-cone", 1000000000L));

    udpSession.setServers(NetUtils.parseSocketAddresses("localhost:8888", StunTransactions.stunPort));
    udpSession.setListener(new NatDiscoveryClient.DiscoveryListener() {
      @Override
      public void onInvalidServer(InetSocketAddress address) {
        System.out.println("onInvalidServer: address=" + address);
      }

      @Override
      public void onDiscoveredPublicAddress(InetSocketAddress privateAddress,
              InetSocketAddress publicAddress) {
        System.out.println("onDiscoveredPublicAddress: localAddress=" + privateAddress
                + ", publicAddress=" + publicAddress);
      }
    });
    
    // discover sends the first probe at once; later retries come from the tick loop below.
    if (udpSession.discover(23120, 1, ExecutorFactory.newExecutor(), null)) {
      System.out.println("STUN client is started 23120");
    }

    // The loop never exits, so the process has to be stopped from outside.
    for (;;) {
      Thread.sleep(100);

      final long nanotime = System.nanoTime();

      udpSession.tick(nanotime);
    }
  }

  private final Map<InetSocketAddress, RelaySession> sessions = new ConcurrentHashMap<InetSocketAddress, RelaySession>();
  private PacketFilter packetFilter = null;

  public StunDemo(NatSocket acceptor) {
    super(acceptor);
  }

  @Override
  public NatSocket.NatSession createSession(InetSocketAddress localAddress, ExecutorService writeExe,
      Map<String, Object> options)
      throws UnknownHostException, IOException {
    final NatSocket.NatSession natSession = super.createSession(localAddress, writeExe, options);

    // A second createSession on the same address reuses the existing relay instead of adding
    // another listener.
    if (!sessions.containsKey(localAddress)) {
      final RelaySession session = new RelaySession();

      sessions.put(localAddress, session);

      natSession.addListener(session, true);
    }

    return natSession;
  }

  public void setPacketFilter(PacketFilter packetFilter) {
    this.packetFilter = packetFilter;
  }

  @Override
  public void closeSession(InetSocketAddress localAddress) {
    final RelaySession session = sessions.remove(localAddress);

    // Detaches the relay listener before the underlying session is closed.
    removeListener(localAddress, session);

    super.closeSession(localAddress);
  }

  final class RelaySession extends StunPacketFilter {

    public RelaySession() {
    }

    /**
     * Returns the encoded length, or -1 after printing the failure.
     */
    private int sendPacket(SocketAddress srcAddress, StunMessage msg) {
      int len;

      final byte[] buf = new byte[StunCodec.bufferSizeFor(msg)];

      try {
        len = StunCodec.encodeMessage(buf, 0, msg);

        write(new DatagramPacket(buf, 0, len, srcAddress));
      } catch (Exception ex) {
        ex.printStackTrace();
        len = -1;
      }

      return len;
    }

    @Override
    public boolean acceptPacket(long nanotime, DatagramPacket packet, Object notUsed) {
      boolean accept = false;

      try {
        final StunMessage msg = StunCodec.readMessage(packet);

        // Responses are refused, because this side only answers requests.
        if (StunMessage.isResponse(msg)) {
          accept = false;
        } else {
          final PacketFilter filter = packetFilter;

          if (filter != null) {
            final SocketAddress srcAddress = packet.getSocketAddress();
            final StunMessage response = filter.filter(nanotime, srcAddress, msg);

            if (response == null) {
              accept = false;
            } else {
              sendPacket(srcAddress, response);

              accept = true;
            }
          } else {
            accept = true;
          }
        }
      } catch (Exception ignore) {
      }

      return accept;
    }
  }

  /**
   * Builds each reply with StunMessage.withMappedAddress from the request and the sender's
   * address, so every request gets a reply.
   */
  public static class BindingResponder implements PacketFilter {

    @Override
    public StunMessage filter(long nanotime, SocketAddress srcAddress, StunMessage msg) {
      return StunMessage.withMappedAddress(msg, srcAddress);
    }
  }
}
