/*
 * Declares read access to a session description: base URL, content type, attributes and indexed
 * tracks, each track exposing its control URL, media type, protocol, format and MediaTrackInfo
 * entries.
 */
package rtp;

import com.quanoria.uv.media.core.MediaTrackInfo;

import java.util.Map;

public interface SessionDescription {
  interface Track {
    SessionDescription getSession();

    String getControlUrl();

    String getMediaType();

    String getProtocol();

    String getFormat();

    MediaTrackInfo[] getTrackInfos();
  }

  Track getTrack(int index);

  String getBaseUrl();

  String getUrl(int[] index);

  String getContentType();

  Map<String, String> getAttributes();

  int getTrackCount();
}
