/*
 * Wraps another NatSocket so that each address-based call first runs the local address through a
 * NatFilter before delegating. Listeners are wrapped in MappedHandler, which passes incoming
 * packets to the real listener only when the filter accepts them for the mapped address. The
 * listener's writer is wrapped in MappedWriter, which reports each sent packet back to the filter.
 * The filter thus sees both directions of traffic under one mapped address and can base acceptance
 * on what was sent.
 */
package rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Provides the ability to map addresses and vet packets prior to
 * providing them to the delegate.
 */
public final class AddressMappingAcceptor
        extends DelegatingAcceptor implements NatSocket {

  /**
   * Maps local addresses and vets packets. A filter adding 1000 to ports, as RecentPacketFilter
   * does by default, turns port 5004 into 6004 before any delegate call.
   */
  private final NatFilter mapper;

  public AddressMappingAcceptor(final NatSocket delegate, final NatFilter mapper) {
    super(delegate);
    this.mapper = mapper;
  }

  @Override
  public NatSession createSession(final InetSocketAddress localAddress,
          final ExecutorService exec, final Map<String, Object> properties) throws UnknownHostException, IOException {
    return super.createSession(mapper.mapAddress(localAddress), exec, properties);
  }

  @Override
  public void closeSession(final InetSocketAddress localAddress) {
    super.closeSession(mapper.mapAddress(localAddress));
  }

  @Override
  public void removeListener(final InetSocketAddress localAddress, final NatListener handler) {
    final InetSocketAddress la = mapper.mapAddress(localAddress);
    // A fresh wrapper is passed here. MappedHandler equality compares the wrapped listeners, so it
    // equals the wrapper built when the listener was added.
    super.removeListener(la, new MappedHandler(la, handler));
  }

  @Override
  public void addListener(final InetSocketAddress localAddress, final NatListener handler) {
    final InetSocketAddress la = mapper.mapAddress(localAddress);
    super.addListener(la, new MappedHandler(la, handler));
  }

  @Override
  public void addListener(final InetSocketAddress localAddress, final NatListener handler, boolean prepend) {
    final InetSocketAddress la = mapper.mapAddress(localAddress);
    super.addListener(la, new MappedHandler(la, handler), prepend);
  }

  @Override
  public NatSession getSession(final InetSocketAddress localAddress) {
    return super.getSession(mapper.mapAddress(localAddress));
  }

  @Override
  public String[] getAliases(final InetSocketAddress localAddress) {
    return super.getAliases(mapper.mapAddress(localAddress));
  }

  @Override
  public boolean isBound(final InetSocketAddress localAddress) {
    return super.isBound(mapper.mapAddress(localAddress));
  }

  /**
   * Holds the mapped address the listener was registered under, so filtering and recording use the
   * same key.
   */
  final class MappedHandler
          implements NatListener {

    private final InetSocketAddress mappedAddress;
    private final NatListener handler;

    public MappedHandler(final InetSocketAddress mappedAddress, final NatListener handler) {
      this.mappedAddress = mappedAddress;
      this.handler = handler;
    }

    @Override
    public Object onPacket(DatagramPacket packet) {
      final Object result;
      // A null result makes session dispatch try the next listener, so a rejected packet never
      // reaches the wrapped one.
      if (mapper.accepts(mappedAddress, packet)) {
        result = handler.onPacket(packet);
      } else {
        result = null;
      }
      return result;
    }

    @Override
    public void onSession(DatagramSender writer) {
      // The listener gets a wrapping writer, so everything it sends is recorded against the mapped
      // address.
      handler.onSession(new MappedWriter(writer));
    }

    @Override
    public boolean acceptPacket(long nanoTime, DatagramPacket packet, Object stuff) {
      return handler.acceptPacket(nanoTime, packet, stuff);
    }

    @Override
    public String[] getInterfaces() {
      return handler.getInterfaces();
    }

    /**
     * Equal to another wrapper of an equal listener, or to an equal bare listener; hashCode
     * matches by using the wrapped listener's hash.
     */
    @Override
    public boolean equals(final Object obj) {
      boolean result = false;
      if (obj == this) {
        result = true;
      } else if (obj != null) {
        if (obj instanceof MappedHandler) {
          result = handler.equals(((MappedHandler) obj).handler);
        } else if (obj instanceof NatListener) {
          result = handler.equals(obj);
        }
      }
      return result;
    }

    @Override
    public int hashCode() {
      return handler.hashCode();
    }

    final class MappedWriter implements DatagramSender {

      private final DatagramSender writer;

      public MappedWriter(final DatagramSender writer) {
        this.writer = writer;
      }

      @Override
      public InetSocketAddress getLocalAddress() {
        return writer.getLocalAddress();
      }

      @Override
      public void send(DatagramPacket packet) throws IOException {
        // Recording follows the send, so a send that throws is not recorded.
        this.writer.send(packet);
        mapper.recordOutgoing(mappedAddress, packet);
      }

      @Override
      public void send(DatagramPacket... packets) throws IOException {
        // Recording starts only after the whole batch was sent, so if sending throws, none of the
        // batch is recorded.
        this.writer.send(packets);
        for (DatagramPacket p : packets) {
          mapper.recordOutgoing(mappedAddress, p);
        }
      }

    }
  }
}
