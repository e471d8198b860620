package rtp;

import com.quanoria.uv.media.core.MediaTrackInfo;

import java.util.Map;

/**
 * Session-level name, attributes and base URL, plus media tracks looked up by index.
 */
public interface SessionDescription {
  interface Track {
    SessionDescription getSession();

    String getMediaType();

    String getControlUrl();

    String getEncoding();

    String getFormat();

    MediaTrackInfo[] getTrackInfos();
  }

  Track getTrack(int index);

  String getBaseUrl();

  String getUrl(int[] index);

  String getName();

  Map<String, String> getAttributes();

  int getTrackCount();
}
