/*
 * Converts SDP text to Description objects and back. Parsing splits the input into lines, and
 * parseLine classifies each line by its first byte and reports the decoded fields to an
 * SdpListener. SessionBuilder is the listener that assembles those callbacks into Description
 * objects: it starts a new one at each "v=" line and closes the last one when parseWithListener
 * calls endSession. Writing goes the other way: writeSessionMedia emits the session lines in a
 * fixed order and then each media block, most lines built as tag, '=', value and LINE_END. A
 * separate pair, appendAttributes and parseAttributes, handles "name=value;name" strings.
 */
package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.logger.ILogger;
import com.quanoria.logger.support.Loggers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rtp.Sdp.Description;
import rtp.Sdp.Description.MediaDescription;
import rtp.Sdp.Description.TimeRangeGroup;
import rtp.Sdp.Description.TimeRangeGroup.RangeSample;

public final class SdpCodec {
	
	/**
	 * Carriage return and line feed byte values.
	 */
	public static final int CR = 0x0d;
	public static final int LF = 0x0a;
	
	/**
	 * Single-character SDP line tags; parseLine compares the first byte of a line against them,
	 * and the writers emit them before '='.
	 */
	public static final int TAG_VERSION		= 'v';
	public static final int TAG_ORIGIN			= 'o';
	public static final int TAG_SESSION_NAME	= 's';
	public static final int TAG_INFO			= 'i';
	public static final int TAG_URI			= 'u';
	public static final int TAG_EMAIL			= 'e';
	public static final int TAG_PHONE			= 'p';
	public static final int TAG_CONNECTION		= 'c';
	public static final int TAG_BANDWIDTH		= 'b';
	public static final int TAG_ZONE			= 'z';
	public static final int TAG_KEY			= 'k';
	public static final int TAG_ATTRIBUTE		= 'a';
	public static final int TAG_TIME			= 't';
	public static final int TAG_REPEAT			= 'r';
	public static final int TAG_MEDIA			= 'm';
	
	public static final byte[] LINE_END = ByteUtil.LINE_END;
	
	private SdpCodec(){}

	/**
	 * Renders every media description of the session, in list order, because the null index array
	 * passed to formatSession selects no subset.
	 */
	public static String toText(Sdp.Description session) {
		return formatSession(session, null);
	}

	/**
	 * Parses without a logger, so SessionBuilder substitutes a null logger and parse errors are
	 * not recorded anywhere.
	 */
	public static Sdp.Description[] parseSessions(ByteArray bytes) {
		return parseSessionsWithLogger(bytes, null);
	}

	/**
	 * Returns one Description per "v=" line in the input. It returns an empty array when the input
	 * has no "v=" line.
	 */
	public static Sdp.Description[] parseSessionsWithLogger(ByteArray bytes, ILogger logger) {
		final SessionBuilder builder = new SessionBuilder(logger);
		SdpCodec.parseWithListener(bytes, builder);
		return builder.toArray();
	}

	/**
	 * Feeds each line of the input to parseLine, then calls endSession once more so that the
	 * session opened by the last "v=" line is closed and handed over; without that final call a
	 * SessionBuilder would never store the last session.
	 */
	public static void parseWithListener(final ByteArray bytes, final SdpListener listener) {
		ByteUtils.forEachLine(bytes,
				new ByteUtils.LineHandler() {
					@Override public boolean accept(byte[] line, int offset, int length) {
						SdpCodec.parseLine(new ByteArray(line, offset, length), listener);
						return true;
					}
				});

		listener.endSession();
	}

	/**
	 * Parse line.
	 *
	 * @param bytes
	 * 		line under parse.
	 * @param listener
	 *      listener to be notified about line parts.
	 */
	public static void parseLine(final ByteArray bytes, final SdpListener listener) {
		// An empty line is reported with index -1, and onLine is not called for it.
		if (bytes.length < 1) {
			listener.onError(-1, bytes, "Wrong line format. = is not found");
			return;
		}

		final byte TAG = bytes.array[bytes.offset];

		// onLine runs before the '=' check, so the listener sees every non-empty line, malformed
		// ones included.
		listener.onLine(TAG, bytes);

		final int index = indexOfByte(bytes, '=', 0);

		// The '=' must sit directly after the one-byte tag. "v=0" passes with index 1, while "v
		// =0" (index 2) or a line without '=' (index -1) is rejected.
		if (index != 1) {
			listener.onError(index, bytes, "Wrong line format. = is not found");
			return;
		}

		// Value part after "X=": the offset moves forward by 2 and the length shrinks by 2.
		final ByteArray bytes2 = new ByteArray(bytes.array, bytes.offset+2, bytes.length-2);
		switch (TAG) {
			case TAG_VERSION: {
				// Each "v=" line closes the session in progress and opens a new one, which is how
				// one input yields several Descriptions.
				listener.endSession();
				listener.beginSession();
				if (bytes2.length < 1) {
					listener.onError(TAG, bytes, "Failed to process version (value is empty)");
				} else {
					// Only the first value byte is read, as a decimal digit: "v=0" gives 0, and
					// any further characters are ignored.
					listener.onVersion(bytes2.array[bytes2.offset] - (byte)'0');
				}
			} break;
			case TAG_ORIGIN: {
				// These searches find the spaces ending username, session id and session version.
				// index5 skips one more token and stops at the space after the address type, so
				// address is everything after the fifth space. For "o=u 1 2 IN IP4 h", bytes2 is
				// "u 1 2 IN IP4 h", giving index2 1, index3 3, index4 5, index5 12 and address
				// "h".
				int index2 = SdpCodec.indexOfByte(bytes2, ' ', 0);
				int index3 = SdpCodec.indexOfByte(bytes2, ' ', index2+1);
				int index4 = SdpCodec.indexOfByte(bytes2, ' ', index3+1);
				int index5 = SdpCodec.indexOfByte(bytes2, ' ', SdpCodec.indexOfByte(bytes2, ' ', index4+1)+1);
				// A missing space can make a search return -1, which leads to a negative length or
				// a non-numeric id. The resulting exception is caught and reported through onError
				// instead of onOrigin.
				try {
					final String username = new String(bytes2.array, bytes2.offset, index2);
					final long sessionId = Long.parseLong(new String(bytes2.array, bytes2.offset+index2+1, index3 - (index2+1)));
					final long sessionVersion = Long.parseLong(new String(bytes2.array, bytes2.offset+index3+1, index4 - (index3+1)));
					final String address = new String(bytes2.array, bytes2.offset+index5+1, bytes2.length-(index5+1));
					listener.onOrigin(username, sessionId, sessionVersion, address);
				} catch (Exception e) {
					listener.onError(TAG, bytes, "Failed to process origin ("+e.getMessage()+")");
				}
			} break;
			case TAG_SESSION_NAME: {
				listener.onSessionName(bytesToString(bytes2));
			} break;
			case TAG_INFO: {
				listener.onInfo(bytesToString(bytes2));
			} break;
			case TAG_URI: {
				listener.onUri(bytesToString(bytes2));
			} break;
			case TAG_EMAIL: {
				// The e= value is "address (text)". The text skips the space and '(' and drops the
				// last byte. For "x (Ann)", length 7 and index2 1 give textLength 3 and text
				// "Ann".
				final int index2 = SdpCodec.indexOfByte(bytes2, ' ', 0);

				if (index2 < 0) {
					listener.onEmail(new String(bytes2.array, bytes2.offset, bytes2.length), null);
				} else {
					final String address = new String(bytes2.array, bytes2.offset, index2);
					// A space followed by fewer than two bytes gives a negative length and a null
					// text. An example is "x ", the trailing-space form writeEmail emits for null
					// text.
					final int textLength = bytes2.length-(index2+3);
					final String text = textLength < 0 ? null : new String(bytes2.array, bytes2.offset+index2+2, textLength);
					listener.onEmail(address, text);
				}
			} break;
			case TAG_PHONE: {
				// Same "number (text)" layout and parenthesis stripping as the e= line.
				final int index2 = SdpCodec.indexOfByte(bytes2, ' ', 0);

				if (index2 < 0) {
					listener.onPhone(new String(bytes2.array, bytes2.offset, bytes2.length), null);
				} else {
					final String phone = new String(bytes2.array, bytes2.offset, index2);
					final int textLength = bytes2.length-(index2+3);
					final String text = textLength < 0 ? null : new String(bytes2.array, bytes2.offset+index2+2, textLength);
					listener.onPhone(phone, text);
				}
			} break;
			case TAG_CONNECTION: {
				// The second space is found so that the network and address type tokens ("IN IP4")
				// are skipped. The rest is the address, and anything from '/' on, such as a TTL
				// suffix, is dropped.
				final int index2 = SdpCodec.indexOfByte(bytes2, ' ', SdpCodec.indexOfByte(bytes2, ' ', 0)+1);
				final String address = new String(bytes2.array, bytes2.offset+index2+1, bytes2.length-(index2+1));
				final int index3 = address.indexOf((byte)'/');
				listener.onConnection(index3 >= 0 ? address.substring(0, index3) : address);
			} break;
			case TAG_BANDWIDTH: {
				// Bandwidth is "type:value". Without ':', the whole value becomes the type and the
				// bandwidth is -1.
				final int index2 = SdpCodec.indexOfByte(bytes2, ':', 0);

				if (index2 < 0) {
					listener.onBandwidth(new String(bytes2.array, bytes2.offset, bytes2.length), -1);
				} else {
					final String type = new String(bytes2.array, bytes2.offset, index2);
					final int bandwidth = NumberParser.parseInt(new String(bytes2.array, bytes2.offset+index2+1, bytes2.length-(index2+1)), -1);
					listener.onBandwidth(type, bandwidth);
				}
			} break;
			// z= and r= lines are only printed to standard output, and no listener callback is
			// made for them.
			case TAG_ZONE: {
				System.out.println("ON TIME ZONE: " + bytes);
			} break;
			case TAG_ATTRIBUTE: {
				// The value is split at the first ':' only, so it may contain further colons.
				// "a=rtpmap:0 PCMU/8000" gives name "rtpmap" and value "0 PCMU/8000"; "a=recvonly"
				// gives a null value.
				final int index2 = SdpCodec.indexOfByte(bytes2, ':', 0);
				final String name;
				final String value;

				if (index2 < 0) {
					name = new String(bytes2.array, bytes2.offset, bytes2.length);
					value = null;
				} else {
					name = new String(bytes2.array, bytes2.offset, index2);
					value = new String(bytes2.array, bytes2.offset+index2+1, bytes2.length-(index2+1));
				}

				listener.onAttribute(name, value);
			} break;
			case TAG_REPEAT: {
				System.out.println("ON REPEAT TIME: " + bytes);
			} break;
			case TAG_TIME: {
				// t= holds two decimal numbers separated by one space; "t=0 0" gives start 0 and
				// end 0. A missing space gives index2 -1 and a negative length, which is caught
				// and reported through onError.
				final int index2 = SdpCodec.indexOfByte(bytes2, ' ', 0);

				try {
					final long startTime =		Long.parseLong(new String(bytes2.array, bytes2.offset, index2));
					final long endTime =		Long.parseLong(new String(bytes2.array, bytes2.offset+index2+1, bytes2.length-(index2+1)));
					listener.onTime(startTime, endTime);
				} catch (Exception e) {
					listener.onError(TAG, bytes, "Failed to process session time ("+e.getMessage()+")");
				}
			} break;
			case TAG_KEY: {
				// The key value is either "method" or "method:data", split at the first ':'.
				final int index2 = SdpCodec.indexOfByte(bytes2, ':', 0);
				String method;
				ByteArray data;

				if (index2 < 0) {
					method = new String(bytes2.array, bytes2.offset, bytes2.length);
					data = null;
				} else {
					method = new String(bytes2.array, bytes2.offset, index2);
					data = new ByteArray(bytes2.array, bytes2.offset+index2+1, bytes2.length-(index2+1));
				}

				listener.onKey(method, data);
			} break;
			case TAG_MEDIA: {
				// m=<media> <port> <proto> <format>
				final int index2 = indexOfByte(bytes2, ' ', 0);
				final int index3 = indexOfByte(bytes2, ' ', index2+1);
				final int index4 = indexOfByte(bytes2, ' ', index3+1);

				// The format is the remainder after the third space, so several payload types stay
				// together. "m=audio 49170 RTP/AVP 0 8" gives type "audio", port "49170", protocol
				// "RTP/AVP" and format "0 8". The port stays a string.
				try {
					final String type =			new String(bytes2.array, bytes2.offset, index2);
					final String port =			new String(bytes2.array, bytes2.offset+index2+1, index3 - (index2+1));
					final String protocol =		new String(bytes2.array, bytes2.offset+index3+1, index4 - (index3+1));
					final String format =		new String(bytes2.array, bytes2.offset+index4+1, bytes2.length-(index4+1));

					listener.onMedia(type, port, protocol, format);
				} catch (Exception e) {
					listener.onError(TAG, bytes, "Failed to process media ("+e.getMessage()+")");
				}
			} break;
			default: {
				// Any tag not handled above, including an empty or unknown one, is passed to
				// onError together with the whole line.
				listener.onError(TAG, bytes, "Encountered unsupported tag '"+(char)TAG+"'");
			}
		}
	}

	/**
	 * Decodes with the platform default charset, as do the other new String(byte[]...) calls here.
	 */
	public static String bytesToString(ByteArray bytes) {
		return new String(bytes.array, bytes.offset, bytes.length);
	}

	// Index of the first byte equal to b at or after start, relative to bytes.offset; -1 if none.
	public static int indexOfByte(ByteArray bytes, int b, int start) {
		// A negative start is clamped to 0. So when a chained search in parseLine passes index+1
		// after a failed search, it computes -1+1 = 0 and rescans from the beginning instead of
		// throwing.
		if (start >= bytes.length) {
			return -1;
		} else {
			int i = Math.max(start, 0);
			while (i < bytes.length) {
				if (b == bytes.array[bytes.offset + i]) {
					return i;
				}
				i++;
			}
			return -1;
		}
	}

	/**
	 * The returned writer serializes the session only when writeTo is called, so changes made to
	 * the session before that call are included.
	 */
	public static BodyWriter asWritable(final Sdp.Description session) {
		return new BodyWriter() {
			@Override public void writeTo(OutputStream os) throws IOException {
				SdpCodec.writeSession(os, session);
			}
		};
	}

	/**
	 * The version is written as the single character version+'0', the inverse of the parser's
	 * digit read; values 0 to 9 give "v=0" to "v=9".
	 */
	public static void writeVersion(final OutputStream os, final int version) throws IOException {
		writeLine(os, TAG_VERSION, new byte[]{(byte) (version + '0')});
	}

	public static void writeSession(final OutputStream os, final Sdp.Description session) throws IOException {
		writeSessionMedia(os, session, null);
	}

	/**
	 * Lines are written in this order: v, o, s, i, u, e, p, c, b, each time group (t followed by
	 * its r lines), z lines, k, session a lines, then the media blocks. Null optional fields are
	 * skipped by their writers, but v and s are always written. With a non-null videoMedia, only
	 * the listed media indexes are written, in the array's order, so {1, 0} writes the second
	 * media block first and omits any others.
	 */
	public static void writeSessionMedia(final OutputStream os,
	                              final Sdp.Description session, final int[] videoMedia) throws IOException {
		writeVersion(os, session.version);
		writeOrigin(os, session.username, session.sessionId, session.sessionVersion, session.address);
		writeSessionName(os, session.sessionName);
		writeInfo(os, session.info);
		writeUri(os, session.uri);
		writeEmail(os, session.emailAddress, session.emailName);
		writePhone(os, session.phoneNumber, session.phoneName);
		writeConnection(os, session.connectionInfo);
		writeBandwidth(os, session.bandwidthType, session.bandwidth);

		if (session.timeGroups != null) {
			for (final Sdp.Description.TimeRangeGroup timeDesc : session.timeGroups) {
				writeTimeDescription(os, timeDesc);
			}
		}

		if (session.timeRanges != null) {
			for (final Sdp.Description.TimeRange zone : session.timeRanges) {
				writeZoneAdjustment(os, zone);
			}
		}

		writeKey(os, session.keyType, session.keyData);

		writeAttributeArrays(os, session.attributes);

		if (session.media != null) {
			if (videoMedia == null) {
				for (final Sdp.Description.MediaDescription mediaDesc : session.media) {
					writeMedia(os, mediaDesc);
				}
			} else {
				for (int i = 0; i < videoMedia.length; i++) {
					final Sdp.Description.MediaDescription mediaDesc = session.media.get(videoMedia[i]);
					writeMedia(os, mediaDesc);
				}
			}
		}
	}

	/**
	 * A media block is the m line followed by optional i, c, b, k and a lines in that order. These
	 * are the same line kinds that SessionBuilder routes to an open media description.
	 */
	public static void writeMedia(final OutputStream os, final Sdp.Description.MediaDescription mediaDesc) throws IOException {
		writeMediaLine(os, mediaDesc.type, mediaDesc.port, mediaDesc.protocol, mediaDesc.format);
		writeInfo(os, mediaDesc.info);
		writeConnection(os, mediaDesc.connection);
		writeBandwidth(os, mediaDesc.bandwidthType, mediaDesc.bandwidth);
		writeKey(os, mediaDesc.keyName, mediaDesc.keyData);
		writeAttributeArrays(os, mediaDesc.attributes);
	}

	/**
	 * One t line followed by one r line per sample.
	 */
	public static void writeTimeDescription(final OutputStream os,
	                                 final Sdp.Description.TimeRangeGroup timeDesc) throws IOException {
		writeTime(os, timeDesc.start, timeDesc.stop);
		if (timeDesc.samples != null) {
			for (final Sdp.Description.TimeRangeGroup.RangeSample sample : timeDesc.samples) {
				writeRepeat(os, sample.repeatInterval, sample.duration, sample.offsets);
			}
		}
	}

	public static void writeZoneAdjustment(final OutputStream os, final Sdp.Description.TimeRange zone)
	                                                       		throws IOException {
		// Each TimeRange becomes its own "z=start stop" line.
		writeLine(os, TAG_ZONE, (zone.start + " " + zone.stop).getBytes());
	}

	public static byte[] toBytes(String s) {
		// null is replaced by ByteUtils.EMPTY instead of causing an exception when getBytes would
		// be called.
		return s == null ? ByteUtils.EMPTY : s.getBytes();
	}

	/**
	 * A generic "T=value" line terminated by LINE_END; the ByteArray overload below writes only
	 * the offset..offset+length slice.
	 */
	public static void writeLine(final OutputStream os, final int LINE_CODE, final byte[] value) throws IOException {
		os.write(LINE_CODE);
		os.write('=');
		os.write(value);
		os.write(LINE_END);
	}

	public static void writeLine(final OutputStream os, final int LINE_CODE, final ByteArray value) throws IOException {
		os.write(LINE_CODE);
		os.write('=');
		os.write(value.array, value.offset, value.length);
		os.write(LINE_END);
	}

	public static void writeBandwidth(final OutputStream os, final String bwtype, final int bandwidth) throws IOException {
		// The whole b line is omitted when the type is null; otherwise type "AS" and 128 give
		// "b=AS:128".
		if (bwtype != null) {
			writeStringLine(os, TAG_BANDWIDTH, bwtype, (""+bandwidth).getBytes());
		}
	}

	public static void writeConnection(final OutputStream os, final String connection) throws IOException {
		if (connection != null) {
			// Network and address type are fixed to "IN IP4". The parser skips those two tokens,
			// so the connection string reads back as written unless it contains '/'.
			writeSpacedLine(os, TAG_CONNECTION, "IN IP4".getBytes(), connection.getBytes());
		}
	}

	public static void writeEmail(final OutputStream os, final String email, final String text) throws IOException {
		if (email != null) {
			// The text is wrapped in parentheses, which the parser strips again. With null text
			// the line still gets its separator space, for example "e=x ", which parses back with
			// text null.
			writeSpacedLine(os, TAG_EMAIL, email.getBytes(), toBytes(text == null ? null : "(" + text + ")"));
		}
	}

	public static void writeOrigin(final OutputStream os, final String username,
	                        final long sessionId, final long sessionVersion, final String address) throws IOException {
		// Without an address, no o line is written at all. Spaces are removed from the username
		// because the parser splits this line on spaces, and a null username becomes "-". Username
		// "a b", id 1, version 2 and address "h" give "o=ab 1 2 IN IP4 h".
		if (address != null) {
			final byte[] fields = ((username == null ? "-" : username.replace(" ", ""))+" "+sessionId+" "+sessionVersion+" IN IP4").getBytes();
			writeSpacedLine(os, TAG_ORIGIN, fields, address.getBytes());
		}
	}

	public static void writeSessionName(final OutputStream os, final String sname) throws IOException {
		// Written even when sname is null, as an "s=" line whose value is ByteUtils.EMPTY.
		writeLine(os, TAG_SESSION_NAME, toBytes(sname));
	}

	public static void writeInfo(final OutputStream os, final String info) throws IOException {
		if (info != null) {
			writeLine(os, TAG_INFO, toBytes(info));
		}
	}

	public static void writePhone(final OutputStream os, final String phone, final String text) throws IOException {
		if (phone != null) {
			// Same parenthesised-text layout as writeEmail.
			writeSpacedLine(os, TAG_PHONE, phone.getBytes(), toBytes(text == null ? null : "(" + text + ")"));
		}
	}

	/**
	 * Writes "T=key value" with a single space; both arrays must be non-null, because
	 * OutputStream.write rejects a null array.
	 */
	public static void writeSpacedLine(final OutputStream os, final int LINE_CODE,
	                            final byte[] key, final byte[] value) throws IOException {
		os.write(LINE_CODE);
		os.write('=');
		os.write(key);
		os.write(' ');
		os.write(value);
		os.write(LINE_END);
	}

	public static void writeUri(final OutputStream os, final String uri) throws IOException {
		if (uri != null) {
			writeLine(os, TAG_URI, uri.getBytes());
		}
	}

	/**
	 * Writes "T=key:value", the layout used for b lines, k lines with data and a lines with a
	 * value.
	 */
	public static void writeStringLine(final OutputStream os,
	                            final int LINE_CODE, final String key, final byte[] value) throws IOException {
		os.write(LINE_CODE);
		os.write('=');
		os.write(key.getBytes());
		os.write(':');
		os.write(value);
		os.write(LINE_END);
	}

	public static void writeMediaLine(final OutputStream os, final String mediaType,
	                           final String port, final String proto, final String format) throws IOException {
		// Fields are joined with single spaces, matching the four-field split in parseLine; a null
		// field becomes the text "null".
		final byte[] value = (mediaType+" "+port+" "+proto+" "+format).getBytes();
		writeLine(os, TAG_MEDIA, value);
	}

	public static void writeTime(final OutputStream os, long startTime, long endTime) throws IOException {
		// Produces, for example, "t=0 0" for start 0 and end 0.
		writeSpacedLine(os, TAG_TIME, (""+startTime).getBytes(),(""+endTime).getBytes());
	}

	public static void writeKey(final OutputStream os, final String keyMethod, final byte[] keyData) throws IOException {
		if (keyMethod != null) {
			if (keyData == null) {
				writeLine(os, TAG_KEY, keyMethod.getBytes());
			} else {
				writeStringLine(os, TAG_KEY, keyMethod, keyData);
			}
		}
	}

	/**
	 * Writes "r=interval duration offset...", with a space before each offset. lineOffsets must be
	 * non-null, because the for-each loop dereferences it.
	 */
	public static void writeRepeat(final OutputStream os, long interval, long duration, long[] lineOffsets) throws IOException {
		os.write(TAG_REPEAT);
		os.write('=');
		os.write((""+interval).getBytes());
		os.write(' ');
		os.write((""+duration).getBytes());

		for (final long offset : lineOffsets) {
			os.write(' ');
			os.write((""+offset).getBytes());
		}

		os.write(LINE_END);
	}

	/**
	 * A null name writes nothing. A null value writes a flag attribute "a=name"; otherwise the
	 * line is "a=name:value".
	 */
	public static void writeAttribute(final OutputStream os, final String name, final String value) throws IOException {
		if (name != null) {
			if (value == null) {
				writeLine(os, TAG_ATTRIBUTE, name.getBytes());
			} else {
				writeStringLine(os, TAG_ATTRIBUTE, name, value.getBytes());
			}
		}
	}

	public static void writeAttributes(final OutputStream os, final Map<String, String> attributes) throws IOException {
		if (attributes != null) {
			for (final Map.Entry<String, String> entry : attributes.entrySet()) {
				writeAttribute(os, entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Writes one a line per array element, so a name holding {"x","y"} produces two lines with the
	 * same name, and null elements become flag lines. Each array itself must be non-null.
	 */
	public static void writeAttributeArrays(final OutputStream os, final Map<String, String[]> attributes) throws IOException {
		if (attributes != null) {
			for (final Map.Entry<String, String[]> entry : attributes.entrySet()) {
				final String key = entry.getKey();
				final String[] values = entry.getValue();
				for (final String value : values) {
					writeAttribute(os, key, value);
				}
			}
		}
	}

	/**
	 * Joins entries as "name=value" or a bare "name", separated by ';' with no spaces, in the
	 * map's iteration order; this is the format parseAttributes reads. attributes must not be
	 * null.
	 */
	public static StringBuilder appendAttributes(final StringBuilder sb, final Map<String, String> attributes) {
		boolean first = true;

		for (final Map.Entry<String, String> entry : attributes.entrySet()) {
			if (first) {
				first = false;
			} else {
				sb.append(";");
			}

			final String value = entry.getValue();
			sb.append(entry.getKey());
			if (value != null) {
				sb.append("=").append(value);
			}
		}

		return sb;
	}

	/**
	 * Prefixes the code and one space: code 200 with {a="1", b=null} gives "200 a=1;b".
	 */
	public static String formatWithAttributes(int code, final Map<String, String> attributes) {
		final StringBuilder sb = new StringBuilder();
		sb.append(code).append(" ");
		return appendAttributes(sb, attributes).toString();
	}

	public static String formatSession(final Sdp.Description session, final int[] videoMediaIndexes) {
		// 8 KiB is only the initial capacity, and the buffer grows as needed.
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(8 * 1024);
		try {
			writeSessionMedia(bos, session, videoMediaIndexes);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return new String(bos.toByteArray());
	}

	// Parses "name[=value];name[=value]..." into an ordered map; names without a value map to null.
	public static Map<String, String> parseAttributes(final String s) {
		// The order of first appearance is kept, and a repeated name overwrites the earlier value
		// but keeps its original position. For "a=1; b ;c=2", the first segment gives "a" -> "1".
		// Then '=' at 9 lies past ';' at 7, so "b" -> null, and the tail gives "c" -> "2". A
		// trailing ';' adds an empty name mapped to null.
		final Map<String, String> attributes = new LinkedHashMap<String, String>(8);

		int start = 0;

		while (true) {
			int index = s.indexOf(';', start);
			if (index < 0) {
				final int index2 = s.indexOf('=', start);
				if (index2 < 0) {
					attributes.put(s.substring(start).trim(), null);
				} else {
					final String name = s.substring(start, index2).trim();
					final String value = s.substring(index2+1).trim();
					attributes.put(name, value);
				}
				break;
			} else {
				final int index2 = s.indexOf('=', start);
				// An '=' found beyond the current ';' belongs to a later segment, so this segment
				// is a bare name.
				if (index2 < 0 || index2 > index) {
					attributes.put(s.substring(start, index).trim(), null);
				} else {
					final String name = s.substring(start, index2).trim();
					final String value = s.substring(index2+1, index).trim();
					attributes.put(name, value);
				}
			}
			start = index + 1;
		}

		return attributes;
	}

	/**
	 * parseLine calls onLine for each non-empty line before decoding it, then the callback for
	 * that line's tag or onError. A v line additionally triggers endSession and then beginSession
	 * before onVersion.
	 */
	public static interface SdpListener {
		public String charset();
		
		public void onVersion(int version);
		public void onLine(int line, ByteArray array);
		public void onError(int index, ByteArray array, String message);
		public void onTime(long start, long stop);
		public void onRepeat(long interval, long duration, long[] lineOffsets);
		public void onSessionName(String name);
		public void onBandwidth(String type, int bandwidth);
		public void onOrigin(String username, long sessionId, long sessionVersion, String address);
		public void onKey(String method, ByteArray data);
		public void onEmail(String address, String text);
		public void onMedia(String type, String port, String protocol, String format);
		public void onZoneAdjustments(long[] data);
		public void beginSession();
		public void onInfo(String info);
		public void onPhone(String phone, String text);
		public void endSession();
		public void onUri(String uri);
		public void onAttribute(String name, String value);
		public void onConnection(String connection);
	}

	/**
	 * Builds Description objects from listener callbacks. While a media description is open, the
	 * i, c, b, k and a lines go to it instead of the session. Email, phone, uri and origin always
	 * go to the session.
	 */
	static final class SessionBuilder implements SdpListener {
		private final ILogger logger;

		/**
		 * The session being built; it is null before the first "v=" line and after endSession.
		 * While it is null, the field callbacks other than onVersion and onRepeat do nothing.
		 */
		private Description session = null;
		/**
		 * The open time group. It is added to the session only when the next t line, a zone
		 * adjustment or endSession closes it, so repeat samples arriving in between attach to it.
		 */
		private TimeRangeGroup timeDesc = null;
		/**
		 * The open media description. It is added to session.media only when the next m line or
		 * endSession arrives, so every later i, c, b, k or a line belongs to the most recent m
		 * line.
		 */
		private MediaDescription mediaDesc = null;
		/**
		 * Finished sessions in input order, returned by toArray.
		 */
		private final List<Description> sessions;

		public SessionBuilder() {
			this(null);
		}
		public SessionBuilder(final ILogger logger) {
			// A null logger is replaced by a null-object logger, so onError can log without a null
			// check.
			this.logger = logger == null ? Loggers.createNullLogger() : logger;
			sessions = new ArrayList<Description>(4);
		}

		@Override public void onVersion(int version) {
			session.setVersion(version);
		}
		@Override public void onLine(final int line, ByteArray array) {
		}
		@Override public void onError(int index, ByteArray array, String message) {
			// Logs at level 2 with the whole offending line decoded as text.
			logger.log(2, "Unknown SDP format", null, message, new String(array.array, array.offset, array.length));
		}
		@Override public void onTime(long start, long stop) {
			if (session == null) return;
			if (timeDesc != null) {
				// A new t line closes the previous group first.
				session.timeGroups.add(timeDesc);
			}

			timeDesc = new TimeRangeGroup(start, stop);
		}
		@Override public void onRepeat(long interval, long duration, long[] lineOffsets) {
			if (timeDesc == null) return;
			// Repeat samples attach to the most recent open time group; without one they are
			// dropped.
			timeDesc.addSample(new RangeSample(interval, duration, lineOffsets));
		}
		@Override public void onSessionName(String name) {
			if (session == null) return;
			session.setSessionName(name);
		}
		@Override public void onBandwidth(String type, int bandwidth) {
			if (session == null) return;
			if (mediaDesc == null) {
				session.setBandwidth(type, bandwidth);
			} else {
				mediaDesc.setBandwidth(type, bandwidth);
			}
		}
		@Override public void onOrigin(String username, long sessionId, long sessionVersion, String address) {
			if (session == null) return;
			session.setOrigin(username, sessionId, sessionVersion, address);
		}
		@Override public void onKey(String method, ByteArray data) {
			if (session == null) return;
			// key data is not kept
			if (mediaDesc == null) {
				session.setKey(method, (byte[])null);
			} else {
				mediaDesc.setKeyParam(method, (byte[])null);
			}
		}
		@Override public void onEmail(String address, String text) {
			if (session == null) return;
			session.setEmail(address, text);
		}
		@Override public void onMedia(String type, String port, String protocol, String format) {
			if (session == null) return;
			// The previous media description is closed before the new one is opened.
			if (mediaDesc != null) {
				session.media.add(mediaDesc);
				mediaDesc = null;
			}

			mediaDesc = new MediaDescription(type, port, protocol, format);
		}
		@Override public void onZoneAdjustments(long[] data) {
			if (session == null) return;
			// Zone adjustments close the open time group, so later repeat samples have no group to
			// attach to.
			if (timeDesc != null) {
				session.timeGroups.add(timeDesc);
				timeDesc = null;
			}

			// data holds start/stop pairs: {1, 2, 3, 4} becomes TimeRanges (1,2) and (3,4), and an
			// odd trailing value is skipped by the integer division.
			for (int i = 0; i < (data.length / 2); i++) {
				session.timeRanges.add(new Sdp.Description.TimeRange(data[(i * 2) + 0], data[(i * 2) + 1]));
			}
		}
		@Override public void beginSession() {
			// Replaces any session still open without storing it; parseLine calls endSession just
			// before this, so nothing is dropped on that path.
			session = new Description();
		}
		@Override public void onInfo(String info) {
			if (session == null) return;
			if (mediaDesc == null) {
				session.setInfo(info);
			} else {
				mediaDesc.setInfo(info);
			}
		}
		@Override public void onPhone(String phone, String text) {
			if (session == null) return;
			session.setPhone(phone, text);
		}
		@Override public void endSession() {
			if (session != null) {
				// The open time group and media description are flushed before the session is
				// stored, so the last ones seen are not lost.
				if (timeDesc != null) {
					session.timeGroups.add(timeDesc);
					timeDesc = null;
				}

				if (mediaDesc != null) {
					session.media.add(mediaDesc);
					mediaDesc = null;
				}

				sessions.add(session);
				session = null;
			}
		}
		@Override public void onUri(String uri) {
			if (session == null) return;
			session.uri = uri;
		}
		@Override public void onAttribute(String name, String value) {
			if (session == null) return;
			if (mediaDesc == null) {
				Sdp.addValue(session.attributes, name, value);
			} else {
				mediaDesc.addAttribute(name, value);
			}
		}
		@Override public void onConnection(String connection) {
			if (session == null) return;
			if (mediaDesc == null) {
				session.setConnection(connection);
			} else {
				mediaDesc.setConnection(connection);
			}
		}
		@Override public String charset() {
			return "UTF-8";
		}

		/**
		 * Returns sessions in the order their "v=" lines appeared, or an empty array when none was
		 * seen.
		 */
		public Description[] toArray() {
			return sessions.toArray(new Description[sessions.size()]);
		}
	}
}
