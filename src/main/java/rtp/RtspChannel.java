/*
 * Declares the contract of an RTSP transport: it is opened on a Channel, sends frames, requests
 * and responses, and reports what happens to one Listener set through setListener. Listener
 * callbacks cover byte counts, read and written ranges, incoming frames and requests, completed
 * request-response exchanges, messages, errors, time and closing. NoOpListener gives empty
 * implementations, so a caller can extend it and override only the callbacks it needs.
 */
package rtp;

import com.quanoria.uv.ProtocolLayerInfo;

import java.io.IOException;

public interface RtspChannel {

  public static interface Listener {
    void onBytesRead(long totalCount);

    void onRangeRead(long low, long high);

    void onFrame(ChannelData frame);

    void onRequest(Descriptor request);

    void onExchange(Descriptor request, TextDescriptor response);

    void onMessage(String message);

    void onError(String message, Exception error);

    void onTime(long time);

    void onRangeWritten(long low, long high);

    void onClose(String message);
  }

  /**
   * Every method body here is empty, so any event a subclass does not override is ignored.
   */
  public static class NoOpListener implements Listener {
    @Override
    public void onBytesRead(final long totalCount) {
    }

    @Override
    public void onRangeRead(final long low, final long high) {
    }

    @Override
    public void onFrame(final ChannelData frameData) {
    }

    @Override
    public void onRequest(final Descriptor request) {
    }

    @Override
    public void onExchange(final Descriptor request, final TextDescriptor response) {
    }

    @Override
    public void onMessage(final String message) {
    }

    @Override
    public void onError(final String message, final Exception error) {
    }

    @Override
    public void onTime(final long time) {
    }

    @Override
    public void onRangeWritten(final long low, final long high) {
    }

    @Override
    public void onClose(final String message) {
    }
  }

  ProtocolInfo getStats();

  /**
   * Unlike the send methods, this one declares IOException.
   */
  void open(Channel channel) throws IOException;

  void setListener(Listener listener);

  void sendFrame(ChannelData bytes);

  void sendRequest(Descriptor request, BodyWriter bw);

  void sendResponse(TextDescriptor response, BodyWriter bw);

  void close(String reason);

  void setReadBuffer(byte[] bytes);

  /** Returns the protocol layers info. */
  ProtocolLayerInfo getLayerInfo();
}
