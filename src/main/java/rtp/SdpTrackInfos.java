/*
 * Turns SDP session and media descriptions into RtpMediaTrackInfo objects and, in the other
 * direction, writes codec configuration into SDP format parameters. createTrackInfos is the entry
 * point: it reads the session's npt range once and splits the media format into payload types. It
 * tries the fixed table in createStaticTrackInfo first and, when that returns null, pairs the
 * matching rtpmap and fmtp lines and hands them to createSdpTrackInfo. That method picks the codec
 * and its codec data by encoding name, using the hex, base64 and AVC-record helpers below.
 * putCodecConfig and addVideoAttributes serve the writing side and share nothing with parsing.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.media.core.AudioCodec;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.StreamCodec;
import com.quanoria.uv.media.core.VideoCodec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SdpTrackInfos {

	/**
	 * Range used when the session gives no usable npt range: start 0, end -1. parseNptRange
	 * returns this same array instance, so it must not be written to.
	 */
	private final static long[] defaultRange = { 0, -1 };

	private SdpTrackInfos() {
	}

	/**
	 * Keeps only the text before the first slash, so "44100/2" yields 44100. The second argument
	 * is the fallback handed to NumberParser.
	 */
	private static int parseClockRate(final String clockRateString, final int defaultClockRate) {
		final int k = clockRateString.indexOf('/');
		final String s = k >= 0 ? clockRateString.substring(0, k) : clockRateString;
		return NumberParser.parseInt(s, defaultClockRate);
	}

	/**
	 * Adds cliprect with the height before the width, framesize as the payload type followed by
	 * width-height, and framerate as Java's double text, so 25 becomes "25.0". Returns m so calls
	 * can be chained.
	 */
	public static Sdp.Description.MediaDescription addVideoAttributes(final Sdp.Description.MediaDescription m, final int payloadType, final int w,
			final int h, final double fr) {
		m.addAttribute("cliprect", "0,0," + h + "," + w);
		m.addAttribute("framesize", "" + payloadType + " " + w + "-" + h);
		m.addAttribute("framerate", "" + fr);
		return m;
	}

	/**
	 * Maps the fixed payload types 0, 8, 14, 26, 31, 33 and 34 to tracks with a known encoding
	 * name and clock rate, ignoring any rtpmap. For every other number, including -1, it returns
	 * null, which createTrackInfos takes as the cue to read the SDP attributes. Stream id 0 goes
	 * with the audio codecs, 1 with the video codecs and 3 with MPEG-TS.
	 */
	public static RtpMediaTrackInfo createStaticTrackInfo(final int id, final long startTimestamp, final long endTimestamp, final int payloadType) {
		RtpMediaTrackInfo trackInfo = null;
		switch (payloadType) {
		case 0:
			trackInfo = new RtpMediaTrackInfo(id, 0, AudioCodec.PCMU, ByteArrayFactory
					.create(4, 1, 8000), startTimestamp, endTimestamp, -1, payloadType, "PCMU", 8000, null);
			break;
		case 8:
			trackInfo = new RtpMediaTrackInfo(id, 0, AudioCodec.PCMA, ByteArrayFactory.create(4, 1, 8000),
					startTimestamp, endTimestamp, -1, payloadType, "PCMA", 8000, null);
			break;
		case 14:
			trackInfo = new RtpMediaTrackInfo(id, 0, AudioCodec.MPGA, null, startTimestamp, endTimestamp, -1, payloadType,
					"MPA", 90000, null);
			break;
		case 26:
			trackInfo = new RtpMediaTrackInfo(id, 1, VideoCodec.MJPEG, null, startTimestamp, endTimestamp, -1, payloadType,
					"JPEG", RtpConstants.CLOCK_RATE, null);
			break;
		case 31:
			trackInfo = new RtpMediaTrackInfo(id, 1, VideoCodec.H261, null, startTimestamp, endTimestamp, -1, payloadType,
					"H261", RtpConstants.CLOCK_RATE, null);
			break;
		case 33:
			trackInfo = new RtpMediaTrackInfo(id, 3, StreamCodec.MPEG_TS, null, startTimestamp, endTimestamp, -1,
					payloadType, "MP2T", 90000, null);
			break;
		case 34:
			trackInfo = new RtpMediaTrackInfo(id, 1, VideoCodec.H263, null, startTimestamp, endTimestamp, -1, payloadType,
					"H263", RtpConstants.CLOCK_RATE, null);
			break;
		}
		return trackInfo;
	}

	/**
	 * Splits rtpmap at the first slash into an encoding name and clock text, so "H264/90000" gives
	 * "H264" and "90000". Names are compared without regard to case. Every branch returns a
	 * non-null track; an unknown name still yields one, with stream and codec ids of -1.
	 * formatParameters must be non-null for the H264, mpeg4-generic, MP4A-LATM, MP4V-ES and vorbis
	 * branches, which read from it.
	 */
	public static RtpMediaTrackInfo createSdpTrackInfo(final Sdp.Description session, final int id, final long startTimestamp,
			final long endTimestamp, final int payloadType, final String rtpmap, final Map<String, String> formatParameters) {
		RtpMediaTrackInfo trackInfo = null;
		final int k = rtpmap.indexOf('/');
		final String encodingName = k >= 0 ? rtpmap.substring(0, k) : rtpmap;
		final String clockRateString = k >= 0 ? rtpmap.substring(k + 1) : "";
		if ("AC3".equalsIgnoreCase(encodingName)) {
			trackInfo = new RtpMediaTrackInfo(id, 0, AudioCodec.AC3, null, startTimestamp, endTimestamp, -1,
					payloadType, encodingName, parseDefaultClockRate(clockRateString), formatParameters);
		} else if ("H263-1998".equalsIgnoreCase(encodingName) || "H263-2000".equalsIgnoreCase(encodingName)) {
			trackInfo = new RtpMediaTrackInfo(id, 1, VideoCodec.H263, null, startTimestamp, endTimestamp, -1,
					payloadType, encodingName, parseDefaultClockRate(clockRateString), formatParameters);
		} else if ("H264".equalsIgnoreCase(encodingName)) {
			// Codec data is an AVC record built from the base64 SPS and PPS in
			// sprop-parameter-sets, or null when that parameter is absent.
			trackInfo = new RtpMediaTrackInfo(id, 1, VideoCodec.H264, decodeSpropParameterSets(formatParameters
					.get("sprop-parameter-sets")), startTimestamp, endTimestamp, -1, payloadType, encodingName, parseDefaultClockRate(clockRateString),
					formatParameters);
		} else if ("mpeg4-generic".equalsIgnoreCase(encodingName)) {
			// Only the mode selects audio here: AAC-hbr and AAC-lbr become AAC with the hex config
			// as codec data, while any other mode, or none, becomes MPEG-4 video with no codec
			// data. The clock falls back to 44100 instead of 90000.
			final int clockRate = parseClockRate(clockRateString, 44100);
			final String mode = formatParameters.get("mode");
			final String config = formatParameters.get("config");
			if ("AAC-hbr".equalsIgnoreCase(mode)) {
				trackInfo = new RtpMediaTrackInfo(id, 0, AudioCodec.AAC, decodeHex(config), startTimestamp,
						endTimestamp, -1, payloadType, encodingName, clockRate, formatParameters);
			} else if ("AAC-lbr".equalsIgnoreCase(mode)) {
				trackInfo = new RtpMediaTrackInfo(id, 0, AudioCodec.AAC, decodeHex(config), startTimestamp,
						endTimestamp, -1, payloadType, encodingName, clockRate, formatParameters);
			} else {
				trackInfo = new RtpMediaTrackInfo(id, 1, VideoCodec.MPEG4, null, startTimestamp, endTimestamp, -1, payloadType, encodingName,
						clockRate, formatParameters);
			}
		} else if ("MP2T".equalsIgnoreCase(encodingName)) {
			trackInfo = new RtpMediaTrackInfo(id, 3, StreamCodec.MPEG_TS, null, startTimestamp, endTimestamp, -1,
					payloadType, encodingName, parseDefaultClockRate(clockRateString), null);
		} else if ("MP4A-LATM".equalsIgnoreCase(encodingName)) {
			// Falls back to 90000 and takes the AAC codec data from the hex config parameter.
			final int clockRate = parseClockRate(clockRateString, 90000);
			final String config = formatParameters.get("config");
			trackInfo = new RtpMediaTrackInfo(id, 0, AudioCodec.AAC, decodeHex(config), startTimestamp, endTimestamp, -1,
					payloadType, encodingName, clockRate, formatParameters);
		} else if ("MP4V-ES".equalsIgnoreCase(encodingName)) {
			final String config = formatParameters.get("config");
			trackInfo = new RtpMediaTrackInfo(id, 1, VideoCodec.MPEG4, decodeConfigHex(config), startTimestamp,
					endTimestamp, -1, payloadType, encodingName, parseDefaultClockRate(clockRateString), null);
		} else if ("vorbis".equalsIgnoreCase(encodingName)) {
			// Reads the configuration parameter, not config, and decodes it as base64 rather than
			// hex.
			final String config = formatParameters.get("configuration");
			trackInfo = new RtpMediaTrackInfo(id, 0, AudioCodec.VORBIS, Base64Codec.decode(config), startTimestamp,
					endTimestamp, -1, payloadType, encodingName, parseDefaultClockRate(clockRateString), null);
		} else if ("VP8".equalsIgnoreCase(encodingName)) {
			trackInfo = new RtpMediaTrackInfo(id, 1, VideoCodec.VP8, null, startTimestamp, endTimestamp, -1, payloadType,
					encodingName, parseDefaultClockRate(clockRateString), null);
		} else if ("x-asf-pf".equalsIgnoreCase(encodingName)) {
			// Codec data comes from a session-level attribute rather than from fmtp, and the clock
			// falls back to 1000.
			trackInfo = new RtpMediaTrackInfo(id, 3, StreamCodec.ASF, extractAsfPrivateData(session),
					startTimestamp, endTimestamp, -1, payloadType, encodingName, parseClockRate(clockRateString, 1000), null);
		} else {
			// Matched by prefix, so G726 names with a rate suffix all land here. "G726-32" gives
			// 32 from the text after the dash, and a name with no dash gives 16.
			final String encodingName1 = encodingName.toUpperCase();
			if (encodingName1.startsWith("G726")) {
				final int k1 = encodingName1.indexOf('-');
				int s = 0;
				if (k1 < 0) {
					s = 16; // default is G726-16k
				} else {
					s = NumberParser.parseInt(encodingName1.substring(k1 + 1), 16);
				}
				// Codec data is a descriptor for one channel at 8000, with s in its last byte.
				trackInfo = new RtpMediaTrackInfo(id, 0, AudioCodec.G726, createDescriptor(1, 8000, s), startTimestamp,
						endTimestamp, -1, payloadType, encodingName, parseClockRate(clockRateString, 1000), null);
			} else {
				System.err.println("createSdpMediaTrackInfo: " + encodingName + " is not supported");
				trackInfo = new RtpMediaTrackInfo(id, -1, -1, null, startTimestamp, endTimestamp, -1, payloadType, encodingName,
						parseDefaultClockRate(clockRateString), null);
			}
		}
		return trackInfo;
	}

	/**
	 * Stream tracks are reported as "video". Any type other than audio, video or stream gives
	 * "unknown".
	 */
	public static String getMediaTypeName(final MediaTrackInfo trackInfo) {
		String mediaTypeName = null;
		switch (trackInfo.type) {
		case MediaTrackInfo.AUDIO:
			mediaTypeName = "audio";
			break;
		case MediaTrackInfo.VIDEO:
		case MediaTrackInfo.STREAM:
			mediaTypeName = "video";
			break;
		}
		if (mediaTypeName == null) {
			mediaTypeName = "unknown";
		}
		return mediaTypeName;
	}

	/**
	 * Returns the first entry that starts with prefix, or null when attributes is null or nothing
	 * matches. Callers add a trailing space so that payload 9 does not match a line for 96.
	 */
	private static String findAttributeWithPrefix(final String prefix, final String[] attributes) {
		String attribute = null;
		if (attributes != null) {
			for (final String a : attributes) {
				if (a.startsWith(prefix)) {
					attribute = a;
					break;
				}
			}
		}
		return attribute;
	}

	/**
	 * Writes SDP format parameters for H264 and MPEG-4 video from codec data. Other codec ids, and
	 * H264 data that fails isValidAvcRecord, leave the map untouched. For H264 the record is
	 * walked again after validation, and only the first SPS and the first PPS are used.
	 */
	public static void putCodecConfig(final Map<String, String> formatParameters, final int codecId, final byte[] extraData) {
		switch (codecId) {
		case VideoCodec.H264:
			if (!isValidAvcRecord(extraData)) {
				break;
			}
			// Index 5 holds the SPS count in its low five bits. Each SPS and PPS then follows as a
			// two-byte length and that many bytes, with the PPS count as a full byte in between.
			int i = 5;
			final int spsCount = extraData[i++] & 31;
			final byte[][] sps = new byte[spsCount][];
			for (int j = 0; j < sps.length; j++) {
				final int n = ByteUtil.readUnsignedShort(extraData, i);
				i += 2;
				sps[j] = ByteUtil.copyRange(extraData, i, n);
				i += n;
			}
			final int ppsCount = extraData[i++] & 0xff;
			final byte[][] pps = new byte[ppsCount][];
			for (int j = 0; j < pps.length; j++) {
				final int n = ByteUtil.readUnsignedShort(extraData, i);
				i += 2;
				pps[j] = ByteUtil.copyRange(extraData, i, n);
				i += n;
			}
			final byte[] sps0 = sps[0];
			final byte[] pps0 = pps[0];
			// profile-level-id is the hex of the three SPS bytes after its first byte.
			// isValidAvcRecord makes sure these exist by requiring a first SPS of at least four
			// bytes.
			formatParameters.put("profile-level-id", ByteUtils.toHexString(new ByteArray(sps0, 1, 3), "", ""));
			formatParameters.put("sprop-parameter-sets", Base64Codec.encode(sps0) + "," + Base64Codec.encode(pps0));
			break;
		case VideoCodec.MPEG4:
			// extract profile level
			int profileLevel = 1;
			// The loop condition keeps k + 4 inside the array, so the byte right after a matching
			// four-byte value is always readable. For extraData 00 00 01 B0 F5 the match is at k =
			// 0 and profileLevel becomes 0xF5, which is 245. With no match the value stays 1.
			for (int k = -1; ++k + 4 < extraData.length;) {
				if (ByteUtil.readInt(extraData, k) == 0x1B0) {
					k += 4;
					profileLevel = extraData[k] & 0xFF;
					break;
				}
			}
			formatParameters.put("profile-level-id", "" + profileLevel);
			// Written as hex, the same form decodeConfigHex reads back.
			formatParameters.put("config", ByteUtils.toHexString(new ByteArray(extraData), "", ""));
			break;
		}
	}

	/**
	 * Checks that b can be walked the way putCodecConfig walks it. Every length-prefixed SPS and
	 * PPS must fit inside b, the PPS count byte must exist, the first SPS must have at least four
	 * bytes, and there must be at least one of each. For b[5] = 0xE1 the mask gives one SPS.
	 */
	private static boolean isValidAvcRecord(final byte[] b) {
		if (b == null || b.length < 6) {
			return false;
		}
		int i = 5;
		final int spsCount = b[i++] & 31;
		for (int j = 0; j < spsCount; j++) {
			if (i + 2 > b.length) {
				return false;
			}
			final int n = ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
			if (j == 0 && n < 4) {
				return false;
			}
			i += 2 + n;
			if (i > b.length) {
				return false;
			}
		}
		// The PPS count byte must follow the last SPS; i equal to the length means that byte is
		// missing.
		if (i >= b.length) {
			return false;
		}
		final int ppsCount = b[i++] & 0xff;
		for (int j = 0; j < ppsCount; j++) {
			if (i + 2 > b.length) {
				return false;
			}
			final int n = ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
			i += 2 + n;
			if (i > b.length) {
				return false;
			}
		}
		return spsCount > 0 && ppsCount > 0;
	}

	/**
	 * Writes bitsPerSample into index 4 of the ByteArrayFactory array. The cast keeps only the low
	 * eight bits, so values above 127 read back negative as a signed byte.
	 */
	public static byte[] createDescriptor(final int channelCount, final int sR, final int bitsPerSample) {
		final byte[] b = ByteArrayFactory.create(5, channelCount, sR);
		final int k = 4;
		b[k] = (byte) bitsPerSample;
		return b;
	}

	/**
	 * Scans every value of every session attribute for the marker "asfv1;base64," and
	 * base64-decodes the rest of the first string that holds it. Returns null when none does. When
	 * several strings match, the map's iteration order decides which one is used.
	 */
	public static byte[] extractAsfPrivateData(final Sdp.Description session) {
		for (final Iterator i = session.attributes.entrySet().iterator(); i.hasNext();) {
			final Map.Entry e = (Map.Entry) i.next();
			final String[] a = (String[]) e.getValue();
			for (final String s : a) {
				if (s != null) {
					final String s0 = "asfv1;base64,";
					final int k1 = s.indexOf(s0);
					if (k1 >= 0) {
						return Base64Codec.decode(s.substring(k1 + s0.length()));
					}
				}
			}
		}
		return null;
	}

	public static byte[] decodeHex(final String s) {
		return decodeHexOrNull(s);
	}

	/**
	 * Drops the first four bytes only when they read as the integer 1, so 00 00 00 01 67 ...
	 * becomes 67 .... Any other input, including arrays shorter than four bytes, comes back as the
	 * same array.
	 */
	public static byte[] stripLengthPrefix(final byte[] spsPps) {
		if (spsPps.length >= 4 && ByteUtil.readInt(spsPps, 0) == 1) {
			final byte[] tmp = new byte[spsPps.length - 4];
			System.arraycopy(spsPps, 4, tmp, 0, tmp.length);
			return tmp;
		}
		return spsPps;
	}

	public static byte[] buildAvcRecord(final byte[] sps, final byte[] pps) {
		return VideoCodecUtils.buildAvcRecord(sps, pps);
	}

	/**
	 * Builds one track per space-separated payload type in media.format, in that order, all
	 * sharing id and the session range. A payload type that does not parse becomes -1 and goes
	 * through the SDP path. Without an rtpmap line the encoding name is empty and the track comes
	 * back as unsupported. Without an fmtp line an empty map is used, so createSdpTrackInfo can
	 * still read from it.
	 */
	public static MediaTrackInfo[] createTrackInfos(final int id, final Sdp.Description session, final Sdp.Description.MediaDescription media) {
		final String[] fmtp = media.attributes.get("fmtp");
		final String[] rtpmap = media.attributes.get("rtpmap");
		final String format = media.format;
		final String[] rtpmapvalue = format.split(" ");
		final long[] range = parseNptRange(session);
		final MediaTrackInfo[] trackInfos = new MediaTrackInfo[rtpmapvalue.length];
		for (int i = 0; i < rtpmapvalue.length; i++) {
			final String rtpmap_0 = rtpmapvalue[i];
			final String rtpmap_i = findAttributeWithPrefix(rtpmap_0 + " ", rtpmap);
			final int payloadType = NumberParser.parseInt(rtpmap_0, -1);
			RtpMediaTrackInfo trackInfo = createStaticTrackInfo(id, range[0], range[1], payloadType);
			if (trackInfo == null) {
				final String fmtp_i = findAttributeWithPrefix(rtpmap_0 + " ", fmtp);
				Map formatParameters = null;
				if (fmtp_i != null) {
					// Matching on the prefix with its trailing space guarantees that a space
					// exists, so params is everything after the first space.
					final int k = fmtp_i.indexOf(' ');
					final String params = fmtp_i.substring(k + 1);
					formatParameters = SdpCodec.parseAttributes(params);
				} else {
					formatParameters = new HashMap();
				}
				final String rtpmapValue = rtpmap_i != null ? rtpmap_i.substring(rtpmap_i.indexOf(' ') + 1) : "";
				trackInfo = createSdpTrackInfo(session, id, range[0], range[1], payloadType, rtpmapValue, formatParameters);
			}
			trackInfos[i] = trackInfo;
		}
		return trackInfos;
	}

	public static byte[] decodeConfigHex(final String s) {
		return decodeHexOrNull(s);
	}

	/**
	 * Reads only the first range attribute. "npt=10-20" gives i = 3 and j = 6 and returns 10000
	 * and 20000, seconds scaled to milliseconds. A value containing "now" starts at the current
	 * wall-clock time with an end of -1. Anything not starting with npt, or lacking "=" or a
	 * following "-", gives the shared defaultRange, so callers must only read the result.
	 */
	private static long[] parseNptRange(final Sdp.Description session) {
		long[] parsedRange = null;
		final String[] range = session.attributes.get("range");
		if (range == null) {
			parsedRange = defaultRange;
		} else {
			final String range0 = range[0];
			if (range0.startsWith("npt")) {
				if (range0.indexOf("now") >= 0) {
					final long startTimestamp = System.currentTimeMillis();
					final long endTimestamp = -1;
					parsedRange = new long[] { startTimestamp, endTimestamp };
				} else {
					final String range0Trimmed = range0.trim();
					final int i = range0Trimmed.indexOf('=');
					final int j = range0Trimmed.indexOf('-', i + 1);
					if (i < 0 || j < 0) {
						parsedRange = defaultRange;
					} else {
						final String toRange1 = range0Trimmed.substring(i + 1, j);
						final double startTimestamp = NumberParser.parseDouble(toRange1, 0.0);
						final String toRange2 = range0Trimmed.substring(j + 1);
						final double endTimestamp = NumberParser.parseDouble(toRange2, -1.0);
						parsedRange = new long[] { (long) (1000 * startTimestamp), (long) (1000 * endTimestamp) };
					}
				}
			} else {
				parsedRange = defaultRange;
			}
		}
		return parsedRange;
	}

	/**
	 * With "sps,pps", each half is padded and base64-decoded, and both go into an AVC record. With
	 * no comma, the single blob loses a leading 1 prefix and is recorded as the SPS with an empty
	 * PPS. Null input gives null.
	 */
	public static byte[] decodeSpropParameterSets(final String s) {
		byte[] bytes = null;
		if (s == null) {
			bytes = null;
		} else {
			final int i = s.indexOf(',');
			if (i < 0) {
				final byte[] spsPps = Base64Codec.decode(padBase64(s));
				final byte[] spsPps0 = stripLengthPrefix(spsPps);
				bytes = buildAvcRecord(spsPps0, ByteUtils.EMPTY);
			} else {
				final String s1 = s.substring(0, i);
				final String s2 = s.substring(i + 1);
				final byte[] sps = Base64Codec.decode(padBase64(s1));
				final byte[] pps = Base64Codec.decode(padBase64(s2));
				bytes = buildAvcRecord(sps, pps);
			}
		}
		return bytes;
	}

	/**
	 * Shared by decodeHex and decodeConfigHex; null is passed through as null instead of reaching
	 * ByteUtils.fromHex.
	 */
	private static byte[] decodeHexOrNull(final String s) {
		if (s == null) {
			return null;
		} else {
			return ByteUtils.fromHex(s);
		}
	}

	/**
	 * Pads to a multiple of four based on the length mod 4. "abcdef" (6 characters) gets "==", 7
	 * characters get "=", and 5 get "A==" to reach 8. Lengths that are already multiples of four
	 * pass through unchanged.
	 */
	private static String padBase64(String s) {
		final int k = s.length() & 3;
		switch (k) {
		case 1:
			s += "A==";
			break;
		case 2:
			s += "==";
			break;
		case 3:
			s += "=";
			break;
		}
		return s;
	}

	/**
	 * Fallback clock for the encodings above that do not name their own default.
	 */
	private static int parseDefaultClockRate(final String clockRateString) {
		final int defaultClockRate = 90000;
		return parseClockRate(clockRateString, defaultClockRate);
	}
}
