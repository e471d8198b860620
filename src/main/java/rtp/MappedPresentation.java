/*
 * Presents a subset or reordering of another presentation's media: media id n here resolves to
 * source media mediaIndices[n], and all other properties pass straight through to the source.
 */
package rtp;

import com.quanoria.uv.client.rtsp.IPresentation;

import java.util.Map;

public final class MappedPresentation implements PresentationSource, IPresentation {

  private final IPresentation source;
  private final int[] mediaIndices;

  public MappedPresentation(IPresentation source, int[] mediaIndices) {
    this.source = source;
    this.mediaIndices = mediaIndices;
  }

  // PresentationSource

  @Override
  public SessionDescription getSource() {
    return source instanceof PresentationSource ? ((PresentationSource) source).getSource() : null;
  }

  // IPresentation

  @Override
  public String getContentType() {
    return source.getContentType();
  }

  @Override
  public Map<String, String> getInfo() {
    return source.getInfo();
  }

  @Override
  public IMedia getMedia(int id) {
    // Valid ids run from 0 to mediaIndices.length - 1; the mapped index is not checked here
    // against the source's own media count.
    Preconditions.checkRange("id", id, 0, mediaIndices.length - 1);
    return source.getMedia(mediaIndices[id]);
  }

  @Override
  public int getNumberOfMedia() {
    return mediaIndices.length;
  }

  @Override
  public String getUri() {
    return source.getUri();
  }

  @Override
  public String toString() {
    final SessionDescription sess = getSource();
    // With a session description, the URL is built for just the mapped media indices.
    return sess == null ? source.toString() : sess.getUrl(mediaIndices);
  }
}
