package rtp;

import com.quanoria.uv.media.core.MediaContainer;
import com.quanoria.uv.media.core.MediaTrackInfo;

/**
 * Maps a track's codec id to the containers able to carry it.
 */
public final class ContainerMapper {

  private static final MediaContainer[] NO_CONTAINERS = new MediaContainer[0];

  private ContainerMapper() {
  }

  /**
   * Unknown codec ids give the shared empty array; every known id gets a fresh array.
   */
  public static MediaContainer[] containersForCodec(MediaTrackInfo trackInfo) {
    MediaContainer[] containers;

    switch (trackInfo.codec) {
      case 11712:
        containers = new MediaContainer[] {MediaContainer.AC3, MediaContainer.AVI};
        break;
      case 3207552:
        containers = new MediaContainer[] {MediaContainer.FLV, MediaContainer.MP3, MediaContainer.ISO,
            MediaContainer.MKV};
        break;
      case 3210752:
        containers = new MediaContainer[] {MediaContainer.AAC, MediaContainer.FLV, MediaContainer.ISO,
            MediaContainer.MKV};
        break;
      case 3424978:
        containers = new MediaContainer[] {MediaContainer.FLV};
        break;
      case 3941121:
        containers = new MediaContainer[] {MediaContainer.FLV};
        break;
      case 3941140:
        containers = new MediaContainer[] {MediaContainer.FLV};
        break;
      case 4780311:
        containers = new MediaContainer[] {MediaContainer.FLV, MediaContainer.OGG};
        break;
      case 18837173:
        containers = new MediaContainer[] {MediaContainer.ISO};
        break;
      case 18837174:
        containers = new MediaContainer[] {MediaContainer.H262, MediaContainer.ISO};
        break;
      case 18837175:
        containers = new MediaContainer[] {MediaContainer.H263, MediaContainer.ISO};
        break;
      case 18837176:
        containers = new MediaContainer[] {MediaContainer.FLV, MediaContainer.H264, MediaContainer.ISO,
            MediaContainer.MKV};
        break;
      case 19984824:
        containers = new MediaContainer[] {MediaContainer.ISO, MediaContainer.MPEG4};
        break;
      case 19993284:
        containers = new MediaContainer[] {MediaContainer.AVI};
        break;
      case 21041860:
        containers = new MediaContainer[] {MediaContainer.ISO};
        break;
      case 21582005:
      case 21582006:
        containers = new MediaContainer[] {MediaContainer.FLV};
        break;
      case 21720759:
        containers = new MediaContainer[] {MediaContainer.FLV};
        break;
      case 21831810:
        containers = new MediaContainer[] {MediaContainer.ISO};
        break;
      case 22347528:
        containers = new MediaContainer[] {MediaContainer.IVF, MediaContainer.MKV};
        break;
      case 50335747:
        containers = new MediaContainer[] {MediaContainer.ASF};
        break;
      case 50335757:
        containers = new MediaContainer[] {MediaContainer.MPEG_TS};
        break;
      default:
        containers = NO_CONTAINERS;
        break;
    }

    return containers;
  }

  /**
   * A null or empty target means no restriction and returns queryContainers itself, not a copy.
   * Otherwise the result holds at most queryContainers.length entries, and zero matches give the
   * shared empty array.
   */
  public static MediaContainer[] intersect(MediaContainer[] queryContainers,
      MediaContainer[] targetContainers) {
    MediaContainer[] containers;

    if (targetContainers == null || targetContainers.length == 0) {
      containers = queryContainers;
    } else {
      final MediaContainer[] tmp = new MediaContainer[queryContainers.length];
      final int len = ArrayUtils.retainAll(tmp, queryContainers, targetContainers);
      containers = len == NO_CONTAINERS.length ? NO_CONTAINERS : ArrayUtils
          .copyFrom(new MediaContainer[len], tmp, 0);
    }

    return containers;
  }

  /**
   * Requires at least one track; none throws IllegalArgumentException. A single track returns its
   * codec list directly.
   */
  public static MediaContainer[] containersFor(MediaTrackInfo... trackInfos) {
    if (trackInfos.length == 0) {
      throw new IllegalArgumentException();
    }

    MediaContainer[] containers = containersForCodec(trackInfos[0]);

    if (trackInfos.length != 1) {
      // Works on a copy so the array from containersForCodec is not written to.
      final MediaContainer[] resultContainers = ArrayUtils.copyFrom(
          new MediaContainer[containers.length], containers, 0);

      int len = resultContainers.length;

      for (int i = 1; i < trackInfos.length; i++) {
        final MediaContainer[] trackContainers = containersForCodec(trackInfos[i]);

        len = ArrayUtils.retainAll(resultContainers, containers, trackContainers);
        containers = ArrayUtils.copyFrom(new MediaContainer[len], resultContainers, 0);

        // Slots from len on are cleared so entries left from an earlier track cannot reach the
        // final copy.
        for (int j = len; j < resultContainers.length; j++) {
          resultContainers[j] = null;
        }
      }

      // Only the first len entries survive.
      containers = ArrayUtils.copyFrom(new MediaContainer[len], resultContainers, 0);
    }

    return containers;
  }
}
