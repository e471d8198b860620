/*
 * Static helpers for RTSP clients: timestamps, picking a NAT port mapper from options, awaiting
 * responses, header lookup by name, and translating RTP socket options into datagram options.
 */
package rtp;

import com.quanoria.uv.client.rtsp.IPresentation;
import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.client.rtsp.RtspClient;
import com.quanoria.uv.client.rtsp.RtspMethodException;
import com.quanoria.uv.client.rtsp.video.EmptyVideo;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class NetUtil {

  public static final long ZERO_TIMEOUT = 0;

  /** Provides default implementation of callback interface. */
  public static final RtspClient.IRtcpHandler.ICallback CALLBACK =
      new RtspClient.IRtcpHandler.CallbackAdapter();

  public static final IVideo EMPTY_VIDEO = new EmptyVideo();

  private NetUtil() {
  }

  /**
   * Returns 1 in place of 0, so a result of 0 never occurs.
   */
  public static long nonZeroNanoTime() {
    final long nanotime = System.nanoTime();
    return nanotime == 0 ? nanotime + 1 : nanotime;
  }

  /**
   * Scans the options in order and returns the first NatFilter; with none found, or with null or
   * empty options, it returns the default filter.
   */
  public static NatFilter firstPortMapper(Object... rest) {
    if (rest != null && rest.length > 0) {
      for (Object _option : rest) {
        if (_option != null && _option instanceof NatFilter) {
          return (NatFilter) _option;
        }
      }
    }
    return NatFilters.getDefaultFilter();
  }

  public static SessionDescription descriptionOf(IPresentation presentation) {
    return presentation instanceof PresentationSource
        ? ((PresentationSource) presentation).getSource() : null;
  }

  /**
   * timeout is in seconds. A failed request is reported together with its future, while timeouts,
   * interrupts and other errors carry the caught exception.
   */
  public static <T> T await(RtspMethod method, RtspConnection.ResponseFuture<T> future, long timeout)
      throws RtspMethodException {
    try {
      return future.get(timeout, TimeUnit.SECONDS);
    } catch (ExecutionException ex) {
      throw new RtspMethodException(method.name, future);
    } catch (Exception e) {
      throw new RtspMethodException(method.name, e);
    }
  }

  /**
   * Keeps the text before the first comma, so "a, b" gives "a"; a value without commas comes back
   * unchanged.
   */
  public static String primaryValue(String value) {
    return value.indexOf(',') >= 0 ? value.split(",")[0] : value;
  }

  /**
   * Names are resolved to header keys through HeaderLookup, so the lookup uses the same key
   * objects as the map.
   */
  public static String getHeader(Map<RtspHeader, String> headers, String name) {
    return headers.get(HeaderLookup.getInstance().findHeader(name));
  }

  public static String putHeader(Map<RtspHeader, String> headers, String name, String value) {
    return headers.put(HeaderLookup.getInstance().findHeader(name), value);
  }

  /**
   * Copies seven socket options, renamed from the rtpDatagram prefix to the datagram prefix, only
   * when rtpDatagramSoEnableConfiguration is Boolean.TRUE; otherwise the result is empty. Source
   * options that are absent are copied as null values.
   */
  public static Map<String, Object> mapDatagramOptions(Map<String, Object> rtpOptions) {
    final Map<String, Object> datagramOptions = new ArrayMap<String, Object>(8);

    if (Boolean.TRUE.equals(rtpOptions.get("rtpDatagramSoEnableConfiguration"))) {
      datagramOptions.put("datagramSoEnableConfiguration", true);

      datagramOptions.put("datagramSoBroadcast", rtpOptions.get("rtpDatagramSoBroadcast"));
      datagramOptions.put("datagramSoRcvBuf", rtpOptions.get("rtpDatagramSoRcvBuf"));
      datagramOptions.put("datagramSoReuseAddress", rtpOptions.get("rtpDatagramSoReuseAddress"));
      datagramOptions.put("datagramSoSndBuf", rtpOptions.get("rtpDatagramSoSndBuf"));
      datagramOptions.put("datagramSoTimeToLive", rtpOptions.get("rtpDatagramSoTimeToLive"));
      datagramOptions.put("datagramSoTimeout", rtpOptions.get("rtpDatagramSoTimeout"));
      datagramOptions.put("datagramSoTrafficClass", rtpOptions.get("rtpDatagramSoTrafficClass"));
    }

    return datagramOptions;
  }

  /**
   * packetId 0 and 1 select the first and second preset buffer; any other id, or a missing entry,
   * gives null, and a value that is not a byte[] fails the cast.
   */
  public static byte[] getPacketBuffer(Map<String, Object> options, final int packetId) {
    byte[] buf;

    switch (packetId) {
      case 0:
        buf = (byte[]) options.get("rtpDatagramPacketBuffer1");
        break;
      case 1:
        buf = (byte[]) options.get("rtpDatagramPacketBuffer2");
        break;
      default:
        buf = null;
        break;
    }

    return buf;
  }

  public static Iterator<String> headerKeys(Map<RtspHeader, String> headers) {
    return new KeyIterator(headers.keySet().iterator());
  }

  /**
   * Raw iterator yielding header names as strings; removal is not supported.
   */
  static class KeyIterator implements Iterator {

    private final Iterator<RtspHeader> keys;

    public KeyIterator(Iterator<RtspHeader> keys) {
      this.keys = keys;
    }

    public String nextName() {
      return keys.next().name;
    }

    @Override
    public boolean hasNext() {
      return keys.hasNext();
    }

    @Override
    public Object next() {
      return nextName();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
