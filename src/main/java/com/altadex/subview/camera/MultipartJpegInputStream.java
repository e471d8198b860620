package com.altadex.subview.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Reads the JPEG parts of a multipart/x-mixed-replace (MJPEG) HTTP stream as bitmaps.
 */
public class MultipartJpegInputStream
		extends DataInputStream
{
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	private static final int MAX_HEADER_LINE = 1024;
	private static final int MAX_FRAME = 8 * 1024 * 1024;
	private static final byte[] JPEG_END = { (byte) 0xFF, (byte) 0xD9 };

	/** The part delimiter "\r\n--boundary", or null when the server names no boundary. */
	private final byte[] delimiter;

	public MultipartJpegInputStream(final InputStream in, final String boundary)
	{
		super(new BufferedInputStream(in, 64 * 1024));
		this.delimiter = boundary == null ? null : ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Opens the stream at the URL; returns null if it can't be opened.
	 */
	public static MultipartJpegInputStream read(final String url)
	{
		try
		{
			final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			return new MultipartJpegInputStream(connection.getInputStream(), boundaryOf(connection.getContentType()));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The boundary parameter of a Content-Type, without quotes and a leading "--". */
	static String boundaryOf(final String contentType)
	{
		if (contentType == null)
			return null;
		final int i = contentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
		if (i < 0)
			return null;
		String boundary = contentType.substring(i + 9).split(";")[0].trim().replace("\"", "");
		if (boundary.startsWith("--"))
			boundary = boundary.substring(2);
		return boundary.length() == 0 ? null : boundary;
	}

	/**
	 * Reads the next part and decodes it. The part is Content-Length bytes long if its header says
	 * so, otherwise it runs to the next boundary (or to the JPEG end marker if there is none).
	 *
	 * @return the frame, or null if the part is not a decodable image
	 * @throws EOFException at the end of the stream
	 */
	public Bitmap readMultipartJpegFrame() throws IOException
	{
		final int length = readPartHeaders();
		final byte[] frame;
		final int size;
		if (length >= 0)
		{
			if (length > MAX_FRAME)
				throw new IOException("Part too long: " + length);
			frame = new byte[length];
			readFully(frame);
			size = length;
		}
		else
		{
			final byte[] end = delimiter != null ? delimiter : JPEG_END;
			final ResizableByteArrayOutputStream out = new ResizableByteArrayOutputStream();
			int matched = 0;
			while (matched < end.length)
			{
				final int b = read();
				if (b < 0)
					throw new EOFException();
				if (out.size() >= MAX_FRAME)
					throw new IOException("Part too long");
				out.write(b);
				matched = b == (end[matched] & 0xFF) ? matched + 1 : (b == (end[0] & 0xFF) ? 1 : 0);
			}
			// A boundary is not part of the image; the JPEG end marker is.
			if (delimiter != null)
				out.resize(out.size() - end.length);
			frame = out.toByteArray();
			size = frame.length;
		}
		return BitmapFactory.decodeByteArray(frame, 0, size);
	}

	/**
	 * Skips lines up to the first header line of a part, then reads its headers up to the empty
	 * line.
	 *
	 * @return the Content-Length, or -1 if the part has none
	 */
	private int readPartHeaders() throws IOException
	{
		int length = -1;
		boolean inHeaders = false;
		while (true)
		{
			final String line = readHeaderLine();
			if (line.length() == 0)
			{
				if (inHeaders)
					return length;
				continue;
			}
			final int colon = line.indexOf(':');
			if (colon < 0)
				continue; // boundary line
			inHeaders = true;
			if (line.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
			{
				try
				{
					length = Integer.parseInt(line.substring(colon + 1).trim());
				}
				catch (NumberFormatException e)
				{
					length = -1;
				}
			}
		}
	}

	/** One line without CR LF. @throws EOFException at the end of the stream */
	private String readHeaderLine() throws IOException
	{
		final StringBuilder line = new StringBuilder();
		for (int b = read(); b != '\n'; b = read())
		{
			if (b < 0)
				throw new EOFException();
			if (b != '\r' && line.length() < MAX_HEADER_LINE)
				line.append((char) b);
		}
		return line.toString();
	}

	public void closeStream() throws IOException
	{
		close();
	}
}
