/*
 * Receives a track as raw UDP datagrams with no RTP session. start connects the channel to an
 * inner forwarder, which wraps each datagram's bytes as media data and passes them to the sink on
 * the executor. Each item carries the milliseconds since the previous datagram, and pause resets
 * that so the next one counts as first. Jitter margin and data timeout settings have no effect
 * here.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaDataFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.concurrent.ExecutorService;

public final class RtpReceiver extends AbstractTrackHandler implements MediaChannel {
  private TransportLayer channel = null;
  private PacketForwarder listener = null;
  private MediaChannel.TrackListener sink = null;
  private ExecutorService executor = null;

  public RtpReceiver(final MediaTrackInfo track, final TransportLayer channel) {
    super(track);
    this.channel = channel;
  }

  @Override
  public int getJitterBufferMargin() {
    return 0;
  }

  @Override
  public void setJitterBufferMargin(final int margin) {
  }

  /**
   * A plain UDP channel has no session clock; nothing is timed.
   */
  @Override
  public void onTime(final long time) {
  }

  /**
   * A plain UDP channel has no RTCP, so no application packet can be sent.
   */
  @Override
  public boolean handlePacket(final int channelId, final String name, final ByteArray data) {
    return false;
  }

  public void setSink(final TrackListener sink) {
    this.sink = sink;
  }

  public void setExecutor(final ExecutorService executor) {
    this.executor = executor;
  }

  /*
   * MediaChannel
   */

  @Override
  public void setMediaDataTimeout(final int timeout) {

  }

  @Override
  public synchronized void start() throws IOException {
    if (!isStarted()) {
      // The forwarder also serves as the started flag, so a second start connects nothing.
      listener = new PacketForwarder();
      channel.connect(listener);
    }
  }

  @Override
  public boolean isStarted() {
    return listener != null;
  }

  @Override
  public void pause() {
    final PacketForwarder listener = this.listener;
    if (listener != null) {
      listener.resetTimestamp();
    }
  }

  @Override
  public synchronized void stop() {
    if (isStarted()) {
      channel.close();
      channel = null;
      listener = null;
    }
  }

  final class PacketForwarder implements TransportLayer.DatagramListener {
    /**
     * Zero means there was no earlier datagram, so the next one gets an interval of 0.
     */
    private long lastTimestamp = 0L;

    public PacketForwarder() {
    }

    public void resetTimestamp() {
      lastTimestamp = 0L;
    }

    @Override
    public void onPacket(final long timestamp, final DatagramPacket packet) {
      int dt = 0;

      if (lastTimestamp != 0) {
        // Nanosecond timestamps become milliseconds: 20,000,000 apart gives 20.
        dt = (int) ((timestamp - lastTimestamp) / 1000000L);
      }
      lastTimestamp = timestamp;
      // A final copy is needed because dt is assigned twice and the anonymous task can capture
      // only final locals.
      final int elapsed = dt;

      executor.execute(new Runnable() {
        @Override
        public void run() {
          // Wraps the datagram's data from its offset for its received length; the sink and
          // executor must be set before datagrams arrive.
          final ByteArray body = new ByteArray(packet.getData(), packet.getOffset(), packet.getLength());
          sink.onTrackData(timestamp, trackInfo, MediaDataFactory.create(elapsed, body));
        }
      });
    }
  }
}
