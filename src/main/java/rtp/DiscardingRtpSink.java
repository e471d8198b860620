/*
 * Implements a media sink that connects its transport channel to an inner tracker of datagram
 * arrival times and accepts written batches without passing their data anywhere. start, pause and
 * stop all work through that tracker: its presence marks the sink as started, pause clears its
 * last timestamp, and stop closes the channel and drops both.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

public final class DiscardingRtpSink implements MediaSink {
  private int mtu = RtpConstants.MAX_PACKET_SIZE;
  private TransportLayer channel = null;
  private InetSocketAddress address = null;
  private JitterTracker packetizerListener = null;
  private PacketListener listener = null;
  private ExecutorService executor = null;
  private final MediaTrackInfo trackInfo;

  public DiscardingRtpSink(final MediaTrackInfo trackInfo, final TransportLayer channel) {
    this.trackInfo = trackInfo;
    this.channel = channel;
  }

  @Override
  public void onTime(final long timestamp) {
  }

  public void setListener(final PacketListener listener) {
    this.listener = listener;
  }

  public void setExecutor(final ExecutorService executor) {
    this.executor = executor;
  }

  /*
   * MediaSink
   */

  @Override
  public boolean handlePacket(final int channel, final String type, final ByteArray body) {
    return false;
  }

  @Override
  public boolean writePackets(final MediaData[] packets) {

    // Needs setExecutor to have been called first, since every packet in the batch is submitted to
    // the executor.
    for (final MediaData packet : packets) {
      executor.execute(new Runnable() {
        @Override
        public void run() {

        }
      });
    }
    return true;
  }

  @Override
  public MediaTrackInfo getTrackInfo() {
    return trackInfo;
  }

  @Override
  public synchronized void start() throws IOException {
    // Repeated calls after a successful start return early, so the channel is connected only once.
    if (isStarted()) {
      return;
    }
    packetizerListener = new JitterTracker();
    channel.connect(packetizerListener);
  }

  @Override
  public boolean isStarted() {
    return packetizerListener != null;
  }

  @Override
  public void pause() {
    if (isStarted()) {
      packetizerListener.resetTimestamp();
    }
  }

  @Override
  public synchronized void stop() {
    if (isStarted()) {
      channel.close();
      channel = null;
      packetizerListener = null;
    }
  }

  final class JitterTracker implements TransportLayer.DatagramListener {
    /**
     * Zero means no datagram has been seen since creation or the last reset, so the next one
     * starts a fresh interval.
     */
    private long lastTimestamp = 0L;

    public JitterTracker() {
    }

    public void resetTimestamp() {
      lastTimestamp = 0L;
    }

    @Override
    public void onPacket(final long timestamp, final DatagramPacket packet) {
      int dt = 0;

      if (lastTimestamp != 0) {
        dt = (int) ((timestamp - lastTimestamp) / 1000000L);
      }
      lastTimestamp = timestamp;
    }
  }
}
