/*
 * Link between a probe and the network: the probe sends STUN messages through it and receives
 * packets, errors and closure through the TransportListener it installs with setCallback.
 */
package rtp;

public interface TrafficTransport {

  ProtocolInfo onClosed();

  void setCallback(TransportListener callback);

  void send(StunMessage msg);

  void close(String reason);

  long getReceivedCount();

  long getSentCount();

  public static interface TransportListener {

    void onClosed();

    void onError(String reason);

    void onPacket(long nanotime, StunMessage msg);
  }

  public static class NoOpTransportListener implements TransportListener {

    @Override
    public void onClosed() {
    }

    @Override
    public void onError(String reason) {
    }

    @Override
    public void onPacket(long nanotime, StunMessage msg) {
    }

  }
}
