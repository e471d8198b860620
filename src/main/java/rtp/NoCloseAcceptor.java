package rtp;

/**
 * Delegates all operations except shutdown, which is ignored.
 */
public final class NoCloseAcceptor
        extends DelegatingAcceptor implements NatSocket {

  public NoCloseAcceptor(final NatSocket delegate) {
    super(delegate);
  }

  /**
   * The delegate's sessions stay open; shut them down through the delegate itself.
   */
  @Override
  public void shutdown() {
    // shutdown requests are ignored
  }

}
