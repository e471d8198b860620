/*
 * Sending-side track handler that, on start, creates a send-only RTP session with the configured
 * executor and starts it on the RTP and RTCP channels. Application packets go through that session
 * while it runs, and application messages it receives are passed to the packet listener together
 * with the track info. pause flushes the session, and stop closes it and clears the field, so the
 * handler can be started again.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

public final class RtpPacketSender extends AbstractTrackHandler implements MediaSink {
  private Payloader packetizer = null;
  private InetSocketAddress rtpAddress = null;
  private TransportLayer rtpChannel = null;
  private InetSocketAddress rtcpAddress = null;
  private TransportLayer rtcpChannel = null;
  private SendOnlyRtpSession session = null;
  private PacketListener listener = null;
  private ExecutorService executor = null;

  public RtpPacketSender(final MediaTrackInfo track, final TransportLayer rtpChannel, final TransportLayer rtcpChannel) {
    this(track, null, rtpChannel, null, rtcpChannel);
  }

  public RtpPacketSender(final MediaTrackInfo track, final InetSocketAddress rtpAddress, final TransportLayer rtpChannel, final InetSocketAddress rtcpAddress, final TransportLayer rtcpChannel) {
    super(track);
    this.rtpAddress = rtpAddress;
    this.rtpChannel = rtpChannel;
    this.rtcpAddress = rtcpAddress;
    this.rtcpChannel = rtcpChannel;
  }

  /**
   * Builds a fresh session on every start, using the executor set at that time.
   */
  private SendOnlyRtpSession createSession(final ExecutorService executor) {
    final SendOnlyRtpSession session = new SendOnlyRtpSession();
    session.setExecutor(executor);
    session.setListener(new PacketizerListener());
    return session;
  }

  /**
   * @param idl event time
   */
  @Override
  public void onTime(final long idl) {
  }

  public void setPacketizer(final Payloader packetizer) {
    this.packetizer = packetizer;
  }

  public void setExecutor(final ExecutorService executor) {
    this.executor = executor;
  }

  /*
   *  MediaSink
   */

  @Override
  public boolean handlePacket(final int channel, final String type, final ByteArray body) {
    // Reads the field once, so a concurrent stop cannot clear it between the check and the send.
    final SendOnlyRtpSession session = this.session;
    if (session == null) {
      return false;
    }
    return session.sendApp(channel, type, body);
  }

  @Override
  public boolean writePackets(final MediaData[] packets) {
    return true;
  }

  @Override
  public synchronized void start() throws IOException {
    if (isStarted()) {
      return;
    }
    // Checks that a packetizer was set before a session is built.
    Checks.require("RTP packetizer is not set", packetizer);
    session = createSession(executor);
    session.start(rtpChannel, rtcpChannel);
  }

  @Override
  public boolean isStarted() {
    return session != null;
  }

  @Override
  public void pause() {
    final SendOnlyRtpSession session = this.session;
    if (session != null) {
      session.flush();
    }
  }

  @Override
  public synchronized void stop() {
    if (isStarted()) {
      // Closes with STOPPED_MESSAGE, then clears the field so isStarted turns false.
      session.close(STOPPED_MESSAGE);
      session = null;
    }
  }

  final class PacketizerListener extends Session.BaseRtpListener implements Session.SessionListener {
    public PacketizerListener() {
    }

    @Override
    public void onMessage(final Session.RtcpItemOwner owner, final NamedDataPacket body) {
      // Messages are dropped when no listener is set.
      if (listener != null) {
        listener.onPacketMessage(trackInfo, body);
      }
    }
  }
}
