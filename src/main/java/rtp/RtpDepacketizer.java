/*
 * Receives one media track over RTP. start builds an RtpSession from the configured addresses,
 * jitter margin, payload format and executor, starts it on the RTP and RTCP channels, and routes
 * its events through an inner listener to the TrackListener. onTime drives the session clock and
 * also raises media data timeouts when no data has arrived for a multiple of the configured
 * interval. The control methods first read the session field into a local, so a stop in between
 * cannot clear it between the check and the call.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

public final class RtpDepacketizer extends AbstractTrackHandler implements MediaChannel {
  private Filter payloadFormat = null;
  /**
   * Jitter buffer margin, passed to the session and reported with each packet loss.
   */
  private int bufferLength = 8;
  private boolean sendOpeningDatagrams = true;
  /**
   * Milliseconds without data before a timeout is reported; a negative value turns the check off.
   */
  private int reportInterval = 3000;
  private InetSocketAddress rtpAddress = null;
  private TransportLayer rtpChannel = null;
  private InetSocketAddress rtcpAddress = null;
  private TransportLayer rtcpChannel = null;
  private RtpSession session = null;
  /**
   * Time of the last delivered data, set at start and on each data callback, on the same clock as
   * onTime.
   */
  private long lastTime = Long.MIN_VALUE;
  /**
   * Number of timeouts already reported for the current gap in data.
   */
  private long count = 0L;
  private TrackListener listener = null;
  private ExecutorService executor = null;

  public RtpDepacketizer(final MediaTrackInfo track, final TransportLayer rtpChannel, final TransportLayer rtcpChannel) {
    this(track, null, rtpChannel, null, rtcpChannel);
  }

  public RtpDepacketizer(final MediaTrackInfo track, final InetSocketAddress rtpAddress, final TransportLayer rtpChannel, final InetSocketAddress rtcpAddress, final TransportLayer rtcpChannel) {
    super(track);
    this.rtpAddress = rtpAddress;
    this.rtpChannel = rtpChannel;
    this.rtcpAddress = rtcpAddress;
    this.rtcpChannel = rtcpChannel;
  }

  /**
   * Settings are copied into the session when it is built, so later changes to the payload format
   * or to opening datagrams reach only the session built by the next start.
   */
  private RtpSession createSession(final ExecutorService executor) {
    final RtpSession session = new RtpSession(rtpAddress, rtcpAddress);
    session.setExecutor(executor);
    session.setJitter(bufferLength);
    session.setSendOpeningDatagrams(sendOpeningDatagrams);
    session.setListener(new DepacketizerListener());
    session.setDepacketizer(payloadFormat);
    return session;
  }

  @Override
  public int getJitterBufferMargin() {
    return bufferLength;
  }

  @Override
  public void setJitterBufferMargin(final int margin) {
    this.bufferLength = margin;
    final RtpSession session = this.session;
    if (session != null) {
      session.setJitter(bufferLength);
    }
  }

  @Override
  public void onTime(final long timestamp) {
    final RtpSession session = this.session;
    if (session != null) {
      session.onTime(timestamp);

      if (reportInterval >= 0) {
        // Elapsed milliseconds since the last data, from nanosecond timestamps.
        final int dt = (int) ((timestamp - lastTime) / 1000000L);

        // Reports recur once per interval of silence. With 3000, a gap of 3500 reports and sets
        // count to 1; the next report comes only after 6000, and fresh data brings dt under 3000
        // and resets count.
        if (dt < reportInterval) {
          count = 0;

        } else if (dt > (count + 1) * reportInterval) {
          listener.onMediaDataTimeout(timestamp, trackInfo, dt);
          count++;
        }
      }
    }
  }

  public void setPayloadFormat(final Filter format) {
    this.payloadFormat = format;
  }

  public void setListener(final TrackListener listener) {
    this.listener = listener;
  }

  public void setExecutor(final ExecutorService executor) {
    this.executor = executor;
  }

  public void setSendOpeningDatagrams(final boolean sendOpeningDatagrams) {
    this.sendOpeningDatagrams = sendOpeningDatagrams;
  }

  @Override
  public boolean handlePacket(final int channel, final String type, final ByteArray body) {
    final RtpSession session = this.session;
    if (session == null) {
      return false;
    }
    return session.sendApp(channel, type, body);
  }

  /*
   * MediaChannel
   */

  @Override
  public void setMediaDataTimeout(final int timeout) {
    this.reportInterval = timeout;
  }

  @Override
  public synchronized void start() throws IOException {
    if (isStarted()) {
      return;
    }
    // Checks that a payload format was set before any session is built.
    Checks.require("RTP depacketizer is not set", payloadFormat);
    session = createSession(executor);
    session.start(rtpChannel, rtcpChannel);
    // Starts the timeout clock at start, so a track that never delivers data is still reported.
    lastTime = System.nanoTime();
  }

  @Override
  public boolean isStarted() {
    return session != null;
  }

  @Override
  public void pause() {
    final RtpSession session = this.session;
    if (session != null) {
      session.flush();
    }
  }

  @Override
  public synchronized void stop() {
    if (isStarted()) {
      // Clearing the session lets a later start build a new one.
      session.close(STOPPED_MESSAGE);
      session = null;
    }
  }

  final class DepacketizerListener implements Session.SessionListener {
    public DepacketizerListener() {
    }

    @Override
    public void onPacketLoss(final long seq, final Session.RtpFrameType endpoint, final long position, final long count) {
      listener.onPacketLoss(seq, trackInfo, position, count, bufferLength);
    }

    @Override
    public void onData(final long timestamp, final Session.RtpFrameType endpoint, final MediaData packet) {
      // Records the data time, so the timeout check in onTime restarts from this packet.
      listener.onTrackData(lastTime = timestamp, trackInfo, packet);
    }

    @Override
    public void onMessage(final Session.RtcpItemOwner owner, final NamedDataPacket body) {
      listener.onTrackMessage(trackInfo, body);
    }

    @Override
    public void onNotify(final Session.RtcpItemOwner owner, final SourcesPacket body) {
    }
  }
}
