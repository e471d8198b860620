/*
 * Static helpers for RTSP messages. They write a request or response head with its headers and
 * optional body. They also read and write interleaved binary frames, which start with '$', a
 * channel byte and a two-byte length. Other helpers pull values such as session id, timeout, CSeq
 * and Content-Length out of header maps and turn SDP bodies into SessionDescription objects.
 * RequestParser is a line handler: ByteUtils.forEachLine feeds it the start line and the header
 * lines until the blank line. After that, buildMessage turns what it collected into a request
 * Descriptor or a response TextDescriptor.
 */
package rtp;

import com.quanoria.io.ByteArray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RtspUtil extends HttpUtil {
	public static final byte[] VERSION_BYTES = "RTSP/1.0".getBytes();

	/**
	 * Lists every method the parser knows. It is returned as the default by getPublicMethods and
	 * supplies the method prefixes.
	 */
	public static final String[] METHOD_NAMES = new String[] { RtspMethod.ANNOUNCE.name, RtspMethod.DESCRIBE.name,
			RtspMethod.GET_PARAMETER.name, RtspMethod.OPTIONS.name, RtspMethod.PAUSE.name, RtspMethod.PLAY.name,
			RtspMethod.RECORD.name, RtspMethod.REDIRECT.name, RtspMethod.SETUP.name, RtspMethod.SET_PARAMETER.name,
			RtspMethod.TEARDOWN.name };

	/**
	 * Static initializers run in the order they appear, so METHOD_NAMES must stay above this line;
	 * otherwise buildPrefixes would read a null array.
	 */
	public static final byte[][] PREFIXES = buildPrefixes();

	private RtspUtil() {
	}

	/**
	 * Writes each line followed by CRLF. A null array writes nothing.
	 */
	public static BodyWriter createLinesBody(final String... lines) {
		return new BodyWriter() {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				if (lines != null)
					for (String line : lines) {
						out.write(line.getBytes());
						out.write(ByteUtil.CRLF);
					}
			}
		};
	}

	public static BodyWriter createSdpBody(final Sdp.Description sdp) {
		return SdpCodec.asWritable(sdp);
	}

	/**
	 * Produces a body that is one header-style line: name, separator, value, CRLF.
	 */
	public static BodyWriter createStringBody(final String name, final String value) {
		return new BodyWriter() {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				out.write(name.getBytes());
				out.write(HEADER_SEPARATOR);
				out.write(value.getBytes());
				out.write(ByteUtil.CRLF);
			}
		};
	}

	/**
	 * Joins the values with ", ", so ("a", "b", "c") gives "a, b, c"; no values gives "".
	 */
	public static String joinStrings(String... values) {
		String results;
		if (values.length == 0)
			results = "";
		else {
			StringBuilder builder = new StringBuilder();
			builder.append(values[0]);
			for (int i = 1; i < values.length; i++)
				builder.append(", ").append(values[i]);
			results = builder.toString();
		}
		return results;
	}

	public static String joinMethods(RtspMethod... methods) {
		String results;
		if (methods.length == 0)
			results = "";
		else {
			StringBuilder builder = new StringBuilder();
			builder.append(methods[0].name);
			for (int i = 1; i < methods.length; i++)
				builder.append(", ").append(methods[i].name);
			results = builder.toString();
		}
		return results;
	}

	/**
	 * Takes the Public header first and falls back to the body. An empty body returns the shared
	 * METHOD_NAMES array itself. A body that starts with the header name keeps only the text after
	 * its first ':'. The text is split on commas and trimmed, so "OPTIONS, PLAY" gives ["OPTIONS",
	 * "PLAY"].
	 */
	public static String[] getPublicMethods(TextDescriptor res) {
		String methods = res.headers.get(RtspHeader.PUBLIC);
		if (methods == null) {
			byte[] body = res.getBody();
			if (body.length == 0)
				return METHOD_NAMES;
			methods = new String(body);
			if (methods.startsWith(RtspHeader.PUBLIC.name))
				methods = methods.substring(methods.indexOf(':') + 1);
		}
		String[] results = methods.split(",");
		for (int i = 0; i < results.length; ++i)
			results[i] = results[i].trim();
		return results;
	}

	/**
	 * The '$' byte at offset is not checked. The channel is at offset+1, the big-endian length is
	 * at offset+2 and offset+3, and the payload starts at offset+4. For example, bytes 24 00 01 F4
	 * give channel 0 and length 500.
	 */
	public static ChannelData readInterleavedHeader(byte[] buf, int offset) {
		int channel = buf[offset + 1] & 0xFF;
		int length = ((buf[offset + 2] & 0xFF) << 8) + (buf[offset + 3] & 0xFF);
		return new ChannelData(channel, buf, offset + 4, length);
	}

	/**
	 * Decodes only the two length bytes of an interleaved header, using the same layout as
	 * readInterleavedHeader.
	 */
	public static int readLength(byte[] buf, int offset) {
		return ((buf[offset + 2] & 0xFF) << 8) + (buf[offset + 3] & 0xFF);
	}

	/**
	 * Each body line is split at its first ':' and both sides are trimmed; a line with no colon
	 * maps its trimmed text to null. LinkedHashMap keeps the line order, and a repeated name keeps
	 * its last value.
	 */
	public static Map<String, String> parseHeaders(ByteBodyResponse res) {
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		ByteUtils.LineHandler handler = new ByteUtils.LineHandler() {
			@Override
			public boolean accept(byte[] buf, int offset, int length) {
				final int idx = ByteUtils.indexOfByte((byte) ':', buf, offset, offset + length);
				if (idx >= 0) {
					String name = new String(buf, offset, idx - offset).trim();
					String value = new String(buf, idx + 1, offset + length - (idx + 1)).trim();
					headers.put(name, value);
				} else
					headers.put(new String(buf, offset, length).trim(), null);
				return true;
			}
		};
		ByteUtils.forEachLine(res.body, handler);
		return headers;
	}

	public static void parseMessage(ByteArray src, RequestParser targetHandler) {
		ByteUtils.forEachLine(src, targetHandler);
	}

	public static void writeRequest(OutputStream out, WritableRequest req) throws IOException {
		writeMessage(out, req.method.nameBytes, req.uri.getBytes(), VERSION_BYTES, req.headers, req.writer);
	}

	public static void writeResponse(OutputStream out, WritableResponse res) throws IOException {
		writeMessage(out, VERSION_BYTES, res.status.codeBytes, res.status.reasonBytes, res.headers, res.writer);
	}

	/**
	 * Accepts the first letter of each method name in METHOD_NAMES. 'R' also covers "RTSP/1.0",
	 * the start of a response. Lowercase letters are rejected.
	 */
	public static boolean isMethodStart(byte b) {
		boolean valid;

		switch (b) {
		case 'A':
		case 'R':
		case 'O':
		case 'P':
		case 'D':
		case 'G':
		case 'S':
		case 'T':
			valid = true;
			break;
		default:
			valid = false;
		}
		return valid;
	}

	public static boolean startsWithPrefix(byte[] buf, int offset) {
		return ByteUtils.startsWithAny(buf, offset, PREFIXES);
	}

	/**
	 * Content-Base takes precedence over Content-Location, and defaultBase is used only when both
	 * are absent.
	 */
	public static String resolveBase(String defaultBase, Map<RtspHeader, String> headers) {
		String base = headers.get(RtspHeader.CONTENT_BASE);
		if (base == null) {
			base = headers.get(RtspHeader.CONTENT_LOCATION);
			if (base == null)
				base = defaultBase;
		}
		return base;
	}

	/**
	 * Text of a message head: the three start-line fields separated by spaces, then one
	 * "name: value" line per header, each ending in CRLF.
	 */
	public static String formatMessage(String first, String second, String third, Map<RtspHeader, String> headers) {
		final StringBuilder sb = new StringBuilder().append(first).append(' ').append(second).append(' ').append(third).append("\r\n");
		for (Map.Entry<RtspHeader, String> entry : headers.entrySet())
			sb.append(entry.getKey().name).append(": ").append(entry.getValue()).append("\r\n");
		return sb.toString();
	}

	public static String combine(Object a, Object b) {
		return Sdp.formatNptTime(a, b);
	}

	/**
	 * Returns the session id from the Session header, so "12345678;timeout=60" gives "12345678".
	 * The value is trimmed only when a ';' is present. A missing or empty header gives
	 * defaultId.
	 */
	public static String parseSessionId(Map<RtspHeader, String> headers, String defaultId) {
		String value = headers.get(RtspHeader.SESSION);
		if (value == null || value.length() == 0)
			value = defaultId;
		else {
			final int colonIdx = value.indexOf(';'); // sessionId[;timeout]
			if (colonIdx >= 0)
				value = value.substring(0, colonIdx).trim();
		}
		return value;
	}

	public static int getContentLength(Map<RtspHeader, String> headers) {
		return NumberParser.parseInt(headers.get(RtspHeader.CONTENT_LENGTH), 0);
	}

	/**
	 * Gives -1 when CSeq is absent, so a caller can tell a missing sequence number from a real
	 * one.
	 */
	public static int getCSeqOrMinusOne(Map<RtspHeader, String> headers) {
		return NumberParser.parseInt(headers.get(RtspHeader.CSEQ), -1);
	}

	/**
	 * For example, "1234;timeout=60" gives 60. A missing Session header or a missing "timeout="
	 * gives invalidInterval.
	 */
	public static int parseTimeout(Map<RtspHeader, String> headers, int invalidInterval) {
		int interval = invalidInterval;
		String rts = headers.get(RtspHeader.SESSION);
		if (rts != null && rts.length() != 0) {
			String timeoutElm = "timeout=";
			int idx = rts.indexOf(timeoutElm);
			if (idx >= 0)
				interval = NumberParser.parseInt(rts.substring(idx + timeoutElm.length()), invalidInterval);
		}
		return interval;
	}

	/**
	 * Entry 0 is the response prefix and includes its trailing space; the method-name entries have
	 * none.
	 */
	private static byte[][] buildPrefixes() {
		byte[][] prefixes = new byte[METHOD_NAMES.length + 1][];
		prefixes[0] = "RTSP/1.0 ".getBytes();
		for (int i = 0; i < METHOD_NAMES.length; i++)
			prefixes[i + 1] = METHOD_NAMES[i].getBytes();
		return prefixes;
	}

	/**
	 * Writes the start line, one line per header in map iteration order, and then a blank line
	 * that ends the head. The body, if any, follows, and the stream is flushed.
	 */
	private static void writeMessage(OutputStream out, byte[] first, byte[] second, byte[] third,
			Map<RtspHeader, String> headers, BodyWriter writer) throws IOException {
		out.write(first);
		out.write(' ');
		out.write(second);
		out.write(' ');
		out.write(third);
		out.write(ByteUtil.CRLF);
		for (Map.Entry<RtspHeader, String> entry : headers.entrySet()) {
			out.write(entry.getKey().nameBytes);
			out.write(HEADER_SEPARATOR);
			out.write(entry.getValue().getBytes());
			out.write(ByteUtil.CRLF);
		}
		out.write(ByteUtil.CRLF);
		if (writer != null)
			writer.writeTo(out);
		out.flush();
	}

	/**
	 * Returns the total bytes written: the 4 header bytes plus the payload, so length 500 is
	 * written as bytes 01 F4 and returns 504.
	 */
	public static int writeInterleaved(OutputStream out, ChannelData frame) throws IOException {
		out.write('$');
		out.write(frame.channel);
		out.write(frame.length >> 8);
		out.write(frame.length & 0xFF);
		out.write(frame.data, frame.offset, frame.length);
		return frame.length + 4;
	}

	/**
	 * The caller must supply a buffer with room for frame.length + 4 bytes starting at offset.
	 */
	public static int writeInterleavedInto(byte[] buf, int offset, ChannelData frame) {
		buf[offset] = '$';
		buf[offset + 1] = (byte) frame.channel;
		buf[offset + 2] = (byte) (frame.length >> 8);
		buf[offset + 3] = (byte) (frame.length & 0xFF);
		System.arraycopy(frame.data, frame.offset, buf, offset + 4, frame.length);
		return frame.length + 4;
	}

	/**
	 * Always throws; the return type only lets it sit on the right side of an assignment.
	 */
	private static SessionDescription unsupportedContentType(String value) {
		throw new IllegalArgumentException("Unsupported 'Content-Type': " + value);
	}

	/**
	 * Accepts only application/sdp, compared case-insensitively; any other type, including a
	 * missing one, throws IllegalArgumentException. Only the first parsed session is kept, and
	 * Content-Base, which may be absent, is its base.
	 */
	public static SessionDescription parseRequestBody(Descriptor req) {
		final String contentType = req.headers.get(RtspHeader.CONTENT_TYPE);

		SessionDescription sdp;
		if ("application/sdp".equalsIgnoreCase(contentType)) {
			Sdp.Description[] sessions = SdpCodec.parseSessions(new ByteArray(req.getBody()));
			sdp = new SdpSession(req.headers.get(RtspHeader.CONTENT_BASE), sessions[0]);
		} else
			sdp = unsupportedContentType(contentType);
		return sdp;
	}

	/**
	 * Unlike parseRequestBody, a content type other than SDP yields an UnsupportedSdp holding the
	 * raw data instead of throwing. A ByteBodyResponse's body is used directly instead of calling
	 * getBody. The base comes from resolveBase.
	 */
	public static SessionDescription parseResponseBody(String baseUrl, TextDescriptor res) {
		String contentType = res.headers.get(RtspHeader.CONTENT_TYPE);
		ByteArray data;
		if (res instanceof ByteBodyResponse)
			data = ((ByteBodyResponse) res).body;
		else
			data = new ByteArray(res.getBody());

		SessionDescription sdp;
		if ("application/sdp".equalsIgnoreCase(contentType)) {
			Sdp.Description[] sessions = SdpCodec.parseSessions(data);
			sdp = new SdpSession(resolveBase(baseUrl, res.headers), sessions[0]);
		} else
			sdp = new UnsupportedSdp(contentType, data);
		return sdp;
	}

	/**
	 * Holds the state of one message. accept must see every line up to the blank line before
	 * buildMessage returns anything.
	 */
	public static final class RequestParser implements ByteUtils.LineHandler {
		private boolean headerEnd = false;
		/**
		 * startLine holds the first token of the first line (method or version), uri the second
		 * (URI or status code), and version the rest (version or reason phrase).
		 */
		private ByteArray startLine = null, uri = null, version = null;
		private Map<RtspHeader, String> headers = new ArrayMap<RtspHeader, String>();
		private boolean isResponse = false;

		private Descriptor buildRequest(RtspMethod method, Map<RtspHeader, String> headers) {
			return new Descriptor(method, new String(uri.array, uri.offset, uri.length), "RTSP/1.0", headers);
		}

		private String decode(ByteArray arr) {
			return new String(arr.array, arr.offset, arr.length);
		}

		/**
		 * Returns null until the blank line has set headerEnd. The method is chosen from the first
		 * byte of the first token, and a first byte outside the switch also gives null. A length
		 * of 5 separates SETUP from SET_PARAMETER and PAUSE from PLAY.
		 */
		public Object buildMessage() {
			Object message = null;
			if (headerEnd) {
				switch (startLine.array[startLine.offset]) {
				case 'A':
					message = buildRequest(RtspMethod.ANNOUNCE, headers);
					break;
				case 'O':
					message = buildRequest(RtspMethod.OPTIONS, headers);
					break;
				case 'S':
					message = startLine.length == 5 ? buildRequest(RtspMethod.SETUP, headers)
							: buildRequest(RtspMethod.SET_PARAMETER, headers);
					break;
				case 'P':
					message = startLine.length == 5 ? buildRequest(RtspMethod.PAUSE, headers)
							: buildRequest(RtspMethod.PLAY, headers);
					break;
				case 'T':
					message = buildRequest(RtspMethod.TEARDOWN, headers);
					break;
				case 'D':
					message = buildRequest(RtspMethod.DESCRIBE, headers);
					break;
				case 'G':
					message = buildRequest(RtspMethod.GET_PARAMETER, headers);
					break;
				case 'R':
					// The third byte tells the 'R' starts apart: "RECORD" has 'C', "REDIRECT" has
					// 'D' and "RTSP/1.0" has 'S'.
					switch (startLine.array[startLine.offset + 2]) {
					case 'C':
						message = buildRequest(RtspMethod.RECORD, headers);
						break;
					case 'D':
						message = buildRequest(RtspMethod.REDIRECT, headers);
						break;
					case 'S':
						isResponse = true;
						// The status code is parsed from the second token with 0 as the default,
						// and the reason phrase comes from the third token.
						message = new TextDescriptor(new StatusCode(NumberParser.parseInt(decode(uri), 0),
								decode(version)), headers);
						break;
					default:
						// any other 'R' start is handled like an 'S' start
						message = startLine.length == 5 ? buildRequest(RtspMethod.SETUP, headers)
								: buildRequest(RtspMethod.SET_PARAMETER, headers);
						break;
					}
					break;
				}
			}
			return message;
		}

		@Override
		public boolean accept(byte[] buf, int offset, int length) {
			// Empty lines before the first line are skipped. After it, an empty line ends the
			// header, and false tells the caller to stop. A first line with fewer than two spaces
			// also returns false and leaves startLine null.
			if (length == 0) {
				if (startLine == null)
					return true;
				headerEnd = true;
				return false;
			}
			if (startLine == null) {
				// Splits at the first two spaces only, so "RTSP/1.0 200 Not Found" keeps "Not
				// Found" whole as the third token.
				final int spaceIdxA = ByteUtils.indexOfByte((byte) ' ', buf, offset, offset + length);
				if (spaceIdxA < 0)
					return false;
				final int spaceIdxB = ByteUtils.indexOfByte((byte) ' ', buf, spaceIdxA + 1, offset + length);
				if (spaceIdxB < 0)
					return false;
				startLine = new ByteArray(buf, offset, spaceIdxA - offset);
				uri = new ByteArray(buf, spaceIdxA + 1, spaceIdxB - (spaceIdxA + 1));
				version = new ByteArray(buf, spaceIdxB + 1, offset + length - (spaceIdxB + 1));
			} else {
				final int colonIdx = ByteUtils.indexOfByte((byte) ':', buf, offset, offset + length);
				// A line with no colon, or with a colon as its first byte, is silently ignored.
				if (colonIdx > 0) {
					// Known names are matched case-insensitively to the shared header instances;
					// other names get a new RtspHeader.
					RtspHeader header = HeaderLookup.getInstance().findHeaderBytes(buf, offset, colonIdx - offset);
					if (header == null)
						header = new RtspHeader(new String(buf, offset, colonIdx - offset));
					int pos = colonIdx + 1;

					// Skip spaces
					while (pos < offset + length && buf[pos] == ' ')
						pos++;
					headers.put(header, new String(buf, pos, offset + length - pos).trim());
				}
			}
			return true;
		}

		/**
		 * Gives 0 when Content-Length is absent.
		 */
		public int getContentLength() {
			return RtspUtil.getContentLength(headers);
		}

		public boolean hasResponseFlag() {
			return isResponse;
		}
	}
}
