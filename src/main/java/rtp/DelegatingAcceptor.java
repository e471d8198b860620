/*
 * Forwards each NatSocket call unchanged to a wrapped NatSocket and returns its results as they
 * are. Subclasses override single methods to change behaviour. AddressMappingAcceptor maps
 * addresses this way, and NoCloseAcceptor ignores shutdown, while every other call keeps passing
 * through.
 */
package rtp;

import com.quanoria.logger.ILogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Delegates all operations to another {@link NatSocket}
 */
public class DelegatingAcceptor implements NatSocket {

  /**
   * Receives every call a subclass does not override; it is set once in the constructor.
   */
  private final NatSocket delegate;

  public DelegatingAcceptor(final NatSocket delegate) {
    this.delegate = delegate;
  }

  @Override
  public NatSession createSession(InetSocketAddress localAddress, ExecutorService exec, Map<String, Object> properties) throws UnknownHostException, IOException {
    return delegate.createSession(localAddress, exec, properties);
  }

  @Override
  public void setLogger(final ILogger logger) {
    delegate.setLogger(logger);
  }

  @Override
  public void closeSession(final InetSocketAddress localAddress) {
    delegate.closeSession(localAddress);
  }

  @Override
  public void addListener(final InetSocketAddress localAddress, final NatListener handler) {
    delegate.addListener(localAddress, handler);
  }

  @Override
  public void addListener(final InetSocketAddress localAddress, NatListener handler, boolean prepend) {
    delegate.addListener(localAddress, handler, prepend);
  }

  @Override
  public NatSession getSession(final InetSocketAddress localAddress) {
    return delegate.getSession(localAddress);
  }

  @Override
  public Collection<InetSocketAddress> getBoundAddresses() {
    // Returns whatever the delegate returns, with no copy made here.
    return delegate.getBoundAddresses();
  }

  @Override
  public void removeListener(final InetSocketAddress localAddress, final NatListener handler) {
    delegate.removeListener(localAddress, handler);
  }

  @Override
  public void shutdown() {
    // Shuts down the delegate itself; NoCloseAcceptor overrides this so the delegate keeps
    // running.
    delegate.shutdown();
  }

  @Override
  public String[] getAliases(final InetSocketAddress localAddress) {
    return delegate.getAliases(localAddress);
  }

  @Override
  public boolean isBound(final InetSocketAddress localAddress) {
    return delegate.isBound(localAddress);
  }

}
