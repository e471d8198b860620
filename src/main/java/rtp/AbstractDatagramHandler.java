/*
 * Base for packet listeners: it keeps the sender handed to onSession for write and writeAll, and
 * accepts every packet that onPacket returned data for.
 */
package rtp;

import rtp.NatSocket.NatListener;
import rtp.NatSocket.NatListener.DatagramSender;

import java.io.IOException;
import java.net.DatagramPacket;

public abstract class AbstractDatagramHandler
        implements NatListener {

  /**
   * Null until onSession runs, so write and writeAll need a session first.
   */
  private DatagramSender writer;

  public AbstractDatagramHandler() {
    this.writer = null;
  }

  @Override
  public final void onSession(final DatagramSender writer) {
    this.writer = writer;
  }

  public final void writeAll(final DatagramPacket... packet) throws IOException {
    this.writer.send(packet);
  }

  @Override
  public boolean acceptPacket(long nanoTime, DatagramPacket p, Object handlerData) {
    return true;
  }

  public final void write(final DatagramPacket packet) throws IOException {
    this.writer.send(packet);
  }
}
