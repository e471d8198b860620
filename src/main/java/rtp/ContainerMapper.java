/*
 * Maps a track's codec to the media containers that can hold it, and narrows container lists down
 * to those shared by several tracks. containersFor takes the list for the first track and
 * intersects it in turn with the list for each further track through ArrayUtils.retainAll, so the
 * result holds only containers that every track accepts. intersect applies the same narrowing to a
 * caller's list and an optional target list.
 */
package rtp;

import com.quanoria.uv.media.core.AudioCodec;
import com.quanoria.uv.media.core.MediaContainer;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.StreamCodec;
import com.quanoria.uv.media.core.VideoCodec;

public final class ContainerMapper {

  /**
   * Shared empty result for unknown codecs and empty intersections; being zero-length, it can be
   * handed out to every caller.
   */
  private static final MediaContainer[] NO_CONTAINERS = new MediaContainer[0];

  private ContainerMapper() {
  }

  /**
   * Codec constants from the audio, video and stream sets share one switch, so their values must
   * be distinct, and a null trackInfo fails on the field read. Each match builds a new array,
   * while an unmatched codec gets the shared empty array.
   */
  public static MediaContainer[] containersForCodec(MediaTrackInfo trackInfo) {
    MediaContainer[] containers;

    switch (trackInfo.codec) {
      case AudioCodec.AC3:
        containers = new MediaContainer[] {MediaContainer.AC3, MediaContainer.AVI};
        break;
      case AudioCodec.MP3:
        containers = new MediaContainer[] {MediaContainer.FLV, MediaContainer.MP3, MediaContainer.ISO,
            MediaContainer.MKV};
        break;
      case AudioCodec.AAC:
        containers = new MediaContainer[] {MediaContainer.AAC, MediaContainer.FLV, MediaContainer.ISO,
            MediaContainer.MKV};
        break;
      case AudioCodec.NELLYMOSER_ASAO:
        containers = new MediaContainer[] {MediaContainer.FLV};
        break;
      case AudioCodec.PCMA:
        containers = new MediaContainer[] {MediaContainer.FLV};
        break;
      case AudioCodec.PCMU:
        containers = new MediaContainer[] {MediaContainer.FLV};
        break;
      case AudioCodec.SPEEX:
        containers = new MediaContainer[] {MediaContainer.FLV, MediaContainer.OGG};
        break;
      case VideoCodec.H261:
        containers = new MediaContainer[] {MediaContainer.ISO};
        break;
      case VideoCodec.H262:
        containers = new MediaContainer[] {MediaContainer.H262, MediaContainer.ISO};
        break;
      case VideoCodec.H263:
        containers = new MediaContainer[] {MediaContainer.H263, MediaContainer.ISO};
        break;
      case VideoCodec.H264:
        containers = new MediaContainer[] {MediaContainer.FLV, MediaContainer.H264, MediaContainer.ISO,
            MediaContainer.MKV};
        break;
      case VideoCodec.MPEG4:
        containers = new MediaContainer[] {MediaContainer.ISO, MediaContainer.MPEG4};
        break;
      case VideoCodec.MRLE:
        containers = new MediaContainer[] {MediaContainer.AVI};
        break;
      case VideoCodec.QRLE:
        containers = new MediaContainer[] {MediaContainer.ISO};
        break;
      // Both screen-video codecs fall through to the same FLV-only list.
      case VideoCodec.SCREEN_VIDEO_1:
      case VideoCodec.SCREEN_VIDEO_2:
        containers = new MediaContainer[] {MediaContainer.FLV};
        break;
      case VideoCodec.H263_SORENSON:
        containers = new MediaContainer[] {MediaContainer.FLV};
        break;
      case VideoCodec.TSCC:
        containers = new MediaContainer[] {MediaContainer.ISO};
        break;
      case VideoCodec.VP8:
        containers = new MediaContainer[] {MediaContainer.IVF, MediaContainer.MKV};
        break;
      case StreamCodec.ASF:
        containers = new MediaContainer[] {MediaContainer.ASF};
        break;
      case StreamCodec.MPEG_TS:
        containers = new MediaContainer[] {MediaContainer.MPEG_TS};
        break;
      default:
        containers = NO_CONTAINERS;
        break;
    }

    return containers;
  }

  /**
   * When the target is null or empty, the query array itself comes back unchanged rather than a
   * copy.
   */
  public static MediaContainer[] intersect(MediaContainer[] queryContainers,
      MediaContainer[] targetContainers) {
    MediaContainer[] containers;

    if (targetContainers == null || targetContainers.length == 0) {
      containers = queryContainers;
    } else {
      // Sized to the query because the retained containers can never outnumber it; the count from
      // retainAll then trims the copy, and a count of zero yields the shared empty array.
      final MediaContainer[] tmp = new MediaContainer[queryContainers.length];
      final int len = ArrayUtils.retainAll(tmp, queryContainers, targetContainers);
      containers = len == NO_CONTAINERS.length ? NO_CONTAINERS : ArrayUtils
          .copyFrom(new MediaContainer[len], tmp, 0);
    }

    return containers;
  }

  public static MediaContainer[] containersFor(MediaTrackInfo... trackInfos) {
    // At least one track is needed, because the first track seeds the candidate list.
    if (trackInfos.length == 0) {
      throw new IllegalArgumentException();
    }

    MediaContainer[] containers = containersForCodec(trackInfos[0]);

    if (trackInfos.length != 1) {
      // Working buffer sized to the first track's list, which bounds every later intersection.
      final MediaContainer[] resultContainers = ArrayUtils.copyFrom(
          new MediaContainer[containers.length], containers, 0);

      int len = resultContainers.length;

      for (int i = 1; i < trackInfos.length; i++) {
        final MediaContainer[] trackContainers = containersForCodec(trackInfos[i]);

        // Keeps from the previous result only the containers the next track also accepts; for
        // example, H264 video (FLV, H264, ISO, MKV) with AAC audio (AAC, FLV, ISO, MKV) leaves
        // FLV, ISO and MKV.
        len = ArrayUtils.retainAll(resultContainers, containers, trackContainers);
        containers = ArrayUtils.copyFrom(new MediaContainer[len], resultContainers, 0);

        // Clears the slots past the new length, so stale containers from a longer earlier round do
        // not linger in the buffer.
        for (int j = len; j < resultContainers.length; j++) {
          resultContainers[j] = null;
        }
      }

      // A single track skips this block and returns its codec list as it is.
      containers = ArrayUtils.copyFrom(new MediaContainer[len], resultContainers, 0);
    }

    return containers;
  }
}
