/*
 * Compares SDP description objects field by field: sessions, time groups, zone ranges, repeat
 * samples, media descriptions and attribute maps. String, list and string-array comparisons go to
 * equalStrings, equalLists and equalStringArrays from EqualsUtils. Byte and long arrays use
 * Arrays.equals, which compares contents and treats two nulls as equal.
 */
package rtp;

import java.util.Arrays;
import java.util.Map;

import rtp.Sdp.Description;
import rtp.Sdp.Description.MediaDescription;
import rtp.Sdp.Description.TimeRange;
import rtp.Sdp.Description.TimeRangeGroup;
import rtp.Sdp.Description.TimeRangeGroup.RangeSample;

public final class SdpEquality extends EqualsUtils {
	private SdpEquality(){}

	public static boolean timeEquals(final TimeRangeGroup us, final TimeRangeGroup them) {
		// Time groups match only when start, stop and the sample lists all agree.
		return us.start == them.start && us.stop == them.stop && equalLists(us.samples, them.samples);
	}
	
	public static boolean zoneEquals(final TimeRange us, final TimeRange them) {
		return us.start == them.start && us.stop == them.stop;
	}

	/**
	 * Short-circuits at the first differing field. Attribute maps are matched by key lookup, so
	 * their iteration order does not affect the result.
	 */
	public static boolean sessionEquals(final Description us, final Description them) {
		return us.version == them.version
				&& equalStrings(us.username, them.username) && us.sessionId == them.sessionId
				&& us.sessionVersion == them.sessionVersion && equalStrings(us.address, them.address)
				&& equalStrings(us.sessionName, them.sessionName) && equalStrings(us.info, them.info)
				&& equalStrings(us.uri, them.uri) && equalStrings(us.emailAddress, them.emailAddress)
				&& equalStrings(us.emailName, them.emailName) && equalStrings(us.phoneNumber, them.phoneNumber)
				&& equalStrings(us.phoneName, them.phoneName) && equalStrings(us.connectionInfo, them.connectionInfo)
				&& equalStrings(us.bandwidthType, them.bandwidthType)
				&& us.bandwidth == them.bandwidth
				&& equalLists(us.timeGroups, them.timeGroups)
				&& equalLists(us.timeRanges, them.timeRanges)
				&& equalStrings(us.keyType, them.keyType)
				&& Arrays.equals(us.keyData, them.keyData)
				&& attributeMapsEqual(us.attributes, them.attributes)
				&& equalLists(us.media, them.media);
	}
	
	public static boolean rangeSampleEquals(final RangeSample us, final RangeSample them) {
		return us.repeatInterval == them.repeatInterval && us.duration == them.duration
				&& Arrays.equals(us.offsets, them.offsets);
	}
	
	public static boolean attributeMapsEqual(final Map<String, String[]> us, final Map<String, String[]> them) {
		// Sizes must match first; then each key of us is looked up in them. A key missing from
		// them yields null, which is passed to equalStringArrays as is. Both maps must be
		// non-null.
		if (us.size() == them.size()) {
			for (final Map.Entry<String, String[]> entry : us.entrySet()) {
				final String[] them2 = them.get(entry.getKey());
				if (!equalStringArrays(entry.getValue(), them2)) {
					return false;
				}
			}

			return true;
		}
		return false;
	}

	public static boolean mediaEquals(MediaDescription us, MediaDescription them) {
		// Media descriptions compare every field the media writer emits, with key data compared by
		// content.
		return equalStrings(us.type, them.type) && equalStrings(us.port, them.port)
				&& equalStrings(us.protocol, them.protocol)
				&& equalStrings(us.format, them.format) && equalStrings(us.info, them.info)
				&& equalStrings(us.connection, them.connection)
				&& equalStrings(us.bandwidthType, them.bandwidthType)
				&& us.bandwidth == them.bandwidth
				&& equalStrings(us.keyName, them.keyName)
				&& Arrays.equals(us.keyData, them.keyData)
				&& attributeMapsEqual(us.attributes, them.attributes);
	}
}
