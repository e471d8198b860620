package rtp;

import com.quanoria.uv.client.rtsp.IPresentation;
import com.quanoria.uv.media.core.MediaTrackInfo;

import java.util.Map;

/**
 * Presentation backed by a parsed session description; every getter reads through to it.
 */
public final class SdpPresentation implements PresentationSource, IPresentation {

  private final SessionDescription description;

  public SdpPresentation(SessionDescription description) {
    this.description = description;
  }

  public static SdpPresentation fromString(String uri, String sdp) {
    // getBytes() uses the platform default charset, so non-ASCII SDP text depends on the JVM
    // setting.
    return new SdpPresentation(SdpSession.parse(uri, sdp.getBytes()));
  }

  public static SdpPresentation fromBytes(String uri, byte[] buf) {
    return new SdpPresentation(SdpSession.parse(uri, buf));
  }

  /**
   * Returns session description used to create this session.
   * 
   * @return session description
   */
  @Override
  public SessionDescription getSource() {
    return description;
  }

  /**
   * Returns session's content type.
   * 
   * @return session's content type
   */
  @Override
  public String getContentType() {
    return description.getContentType();
  }

  /**
   * Returns map <name, value> of meta data associated with session.
   * 
   * @return info
   */
  @Override
  public Map<String, String> getInfo() {
    return description.getAttributes();
  }

  @Override
  public IMedia getMedia(int id) {
    // Valid ids run from 0 to track count minus 1. Each call wraps the track in a new Media
    // object.
    Preconditions.checkRange("id", id, 0, getNumberOfMedia() - 1);
    return new Media(description.getTrack(id));
  }

  @Override
  public int getNumberOfMedia() {
    return description.getTrackCount();
  }

  @Override
  public String getUri() {
    return description.getBaseUrl();
  }

  @Override
  public String toString() {
    return description.toString();
  }

  public final class Media implements IMedia {

    private final SessionDescription.Track mediaDescription;

    public Media(SessionDescription.Track mediaDescription) {
      this.mediaDescription = mediaDescription;
    }

    public SessionDescription.Track getMediaDescription() {
      return mediaDescription;
    }

    /**
     * Returns address of the media.
     * 
     * @return address of the media
     */
    @Override
    public String getAddress() {
      return mediaDescription.getFormat();
    }

    /**
     * Returns presentation which this media belongs to.
     * 
     * @return presentation
     */
    @Override
    public IPresentation getPresentation() {
      // The enclosing presentation, so every Media stays tied to the instance that created it.
      return SdpPresentation.this;
    }

    @Override
    public MediaTrackInfo getTrackInfo() {
      // Only the first track info is returned; null when the track has none.
      final MediaTrackInfo[] trackInfos = mediaDescription.getTrackInfos();
      return trackInfos == null ? null : trackInfos[0];
    }

    /**
     * Returns transport protocol which is used to get media.
     * 
     * @return transport protocol which is used to get media
     */
    @Override
    public String getTransport() {
      return mediaDescription.getProtocol();
    }

    @Override
    public String getUri() {
      return mediaDescription.getControlUrl();
    }
  }
}
