/*
 * Discovers a public address by repeatedly sending STUN requests through an attached transport.
 * tick sends a request whenever the retry timer is due and reports closure once the timer gives
 * up. The transport delivers replies to ProbeListener, which matches each reply to a pending
 * transaction, resets the timer and reports any newly seen mapped address. attachTransport must be
 * called before tick sends anything.
 */
package rtp;

public final class PublicAddressProbe {

  private static final ProbeCallback NO_OP_LISTENER = new NoOpProbeListener();

  private final TransactionPool transactions = new TransactionPool();
  /**
   * Retry schedule; the result of its nextAttempt decides when the probe gives up.
   */
  private final RetryBackoff retryTimer = new RetryBackoff(500000000L, 2.0, 3);

  private TransportAddress publicAddress = null;
  private ProbeCallback listener = NO_OP_LISTENER;
  private TrafficTransport transport = null;

  private void sendProbe(final int messageClass, final int method) {
    this.sendProbe(messageClass, method, null);
  }

  private void sendProbe(final int messageClass, final int method, StunAttribute[] attrs) {
    final StunMessage msg = new StunMessage(messageClass, method, TransactionIds.newId(), attrs);

    transport.send(msg);

    // only messages of class 0 wait for a matching response
    if (messageClass == StunMessage.CLASS_REQUEST) {
      transactions.add(msg);
    }
  }

  private void clearTransactions() {
    transactions.clear();
  }

  public TransportAddress getPublicAddress() {
    return publicAddress;
  }

  public void tick(final long nanotime) {
    // Nothing is sent without a transport; each due tick sends one request and advances the timer.
    if (transport != null && retryTimer.isDue(nanotime)) {
      sendProbe(StunMessage.CLASS_REQUEST, 1);

      if (!retryTimer.nextAttempt(nanotime)) {
        listener.onClosed();
      }
    }
  }

  public void setListener(ProbeCallback listener) {
    this.listener = listener == null ? NO_OP_LISTENER : listener;
  }

  public void attachTransport(final TrafficTransport transport) {
    // Only the first transport is kept; later ones are ignored until detachTransport clears it.
    if (this.transport == null) {
      this.transport = transport;
      this.transport.setCallback(new ProbeListener());
    }
  }

  public void detachTransport(final String reason) {
    if (transport != null) {
      transport.close(reason);
      transport = null;
    }
  }

  public TrafficTransport getTransport() {
    return transport;
  }

  public interface ProbeCallback {

    void onClosed();

    void onAddress(TransportAddress address);
  }

  public static class NoOpProbeListener implements ProbeCallback {

    @Override
    public void onClosed() {
    }

    @Override
    public void onAddress(TransportAddress address) {
    }
  }

  final class ProbeListener implements TrafficTransport.TransportListener {

    public ProbeListener() {
    }

    @Override
    public void onClosed() {
      clearTransactions();
    }

    @Override
    public void onPacket(long nanotime, StunMessage msg) {
      if (StunMessage.isResponse(msg)) {
        // Responses that match no pending request are ignored.
        final PendingTransaction tx = transactions.removePending(msg);

        if (tx != null) {
          retryTimer.restart(nanotime);
          // Feeds the timer the measured round trip: the current time minus the time the request
          // was sent.
          retryTimer.updateTimeout(nanotime, nanotime - tx.timestamp);

          TransportAddress address = null;

          // When several address attributes are present, the last one wins.
          for (StunAttribute attr : msg.attributes) {
            switch (attr.type) {
              case StunAttribute.mappedAddress:
              case StunAttribute.xorMappedAddress:
                if (attr.value instanceof TransportAddress) {
                  address = (TransportAddress) attr.value;
                }
                break;
              default:
                break;
            }
          }

          // The listener hears only changes, not repeats of the same address.
          if (address != null && !address.equals(publicAddress)) {
            listener.onAddress(publicAddress = address);
          }
        }
      }
    }

    @Override
    public void onError(String reason) {
      clearTransactions();
    }
  }
}
