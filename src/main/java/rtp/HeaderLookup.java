package rtp;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * A fast header lookup utility for {@link RtspHeader}s.
 */
public final class HeaderLookup {
	private static final HeaderLookup INSTANCE = new HeaderLookup();

	/**
	 * Returns the singular instance of this class.
	 */
	public static HeaderLookup getInstance() {
		return INSTANCE;
	}

	/**
	 * One array per letter A-Z, holding the headers whose name starts with that letter. Empty
	 * buckets share a single zero-length array.
	 */
	private RtspHeader[][] headersByLetter;

	private HeaderLookup() {
		// build a lookup table split into 26 buckets
		ArrayList<RtspHeader>[] buckets = new ArrayList[26];
		// Collects every public field typed RtspHeader. A field that cannot be read, or a name not
		// starting with A-Z, throws inside the try, and that header is left out.
		for (Field field : RtspHeader.class.getFields()) {
			if (field.getType() != RtspHeader.class)
				continue;
			try {
				RtspHeader header = (RtspHeader) field.get(null);
				int idx = header.name.charAt(0) - 'A';
				if (buckets[idx] == null)
					buckets[idx] = new ArrayList<RtspHeader>(16);
				buckets[idx].add(header);
			} catch (Exception e) {
			}
		}
		headersByLetter = new RtspHeader[buckets.length][];
		RtspHeader[] emptyArray = new RtspHeader[0];
		for (int i = 0; i < headersByLetter.length; i++) {
			ArrayList<RtspHeader> bucket = buckets[i];
			headersByLetter[i] = bucket == null || bucket.isEmpty() ? emptyArray : bucket
					.toArray(new RtspHeader[bucket.size()]);
		}
	}

	/**
	 * Finds the equivalent header for the given header name. If the the
	 * supplied name equals none of the available headers, new header instance
	 * is created and returned.
	 * 
	 * @throws NullPointerException
	 *             if name is null
	 */
	public RtspHeader findHeader(String name) {
		final byte[] buf = name.getBytes();
		RtspHeader h = findHeaderBytes(buf, 0, buf.length);
		if (h == null)
			h = new RtspHeader(name);
		return h;
	}

	/**
	 * Finds the equivalent header for the given header name. If the the
	 * supplied name equals none of the available headers, <code>null</code> is
	 * returned.
	 * 
	 * @throws NullPointerException
	 *             if name is null
	 */
	public RtspHeader findHeaderBytes(byte[] buf, int offset, int length) {
		// Matching ignores surrounding spaces and ASCII case. & 0xDF clears bit 5, so 'c' (0x63)
		// compares as 'C' (0x43).
		while (length > 0 && buf[offset] == ' ') { // Skip leading spaces, if present.
			offset++;
			length--;
		}
		while (length > 0 && buf[offset + length - 1] == ' ') {
			length--;
		}
		if (length <= 0)
			return null;

		final int letterIdx = (buf[offset] & 0xDF) - 'A';
		if (letterIdx < 0 || letterIdx >= headersByLetter.length)
			return null;

		RtspHeader[] headers = headersByLetter[letterIdx];
		for (int i = 0; i < headers.length; i++) {
			RtspHeader h = headers[i];
			byte[] stored = h.upperNameBytes;
			if (stored.length != length)
				continue;
			int j = length - 1;
			// Compares from the last byte down to index 1. Index 0 was already matched by choosing
			// the bucket.
			while (j > 0 && stored[j] == (buf[offset + j] & 0xDF)) {
				if (j == 1)
					return h;
				--j;
			}
		}

		return null;
	}
}
