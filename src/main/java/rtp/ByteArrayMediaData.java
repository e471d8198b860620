package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An implementation of the <code>MediaData</code> class on a byte array.
 */
public final class ByteArrayMediaData extends MediaData
{

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * The version of the class.
	 */
	private static final long serialVersionUID = 1;

	// ////////////////////////////////////////////////////////////////////////

	/** The media payload. */
	public final ByteArray payload;
	/**
	 * Taken from the first payload byte unless it is passed in.
	 */
	public final int codecTag;

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Initializes a new instance.
	 * 
	 * @param rtime
	 *            The relative time.
	 * @param timestamp
	 *            The packet timestamp.
	 * @param payload
	 *            The media payload.
	 */
	public ByteArrayMediaData(final int rtime, final long timestamp, final ByteArray payload ) {
		super( rtime, timestamp );
		this.payload = payload;
		// Masked to 0..255.
		this.codecTag = payload.array[payload.offset] & 0xff;
	}

	/**
	 * Initializes a new instance.
	 * 
	 * @param rtime
	 *            The relative time.
	 */
	public ByteArrayMediaData(final int rtime, final long timestamp, final int codecTag, final ByteArray payload )
	{
		super( rtime, timestamp );
		this.payload = payload;
		this.codecTag = codecTag;
	}

	/**
	 * Initializes a new instance.
	 * 
	 * @param rtime
	 *            The relative time.
	 */
	public ByteArrayMediaData(final int rtime, final ByteArray payload )
	{
		super(rtime);
		this.payload = payload;
		this.codecTag = payload.array[payload.offset] & 0xff;
	}

	/**
	 * Initializes a new instance.
	 * 
	 * @param rtime
	 *            The relative time.
	 */
	public ByteArrayMediaData(final int rtime, final byte[] payload )
	{
		this( rtime, new ByteArray( payload ) );
	}

	/**
	 * Initializes a new instance.
	 * 
	 * @param payload
	 *            The media payload.
	 */
	public ByteArrayMediaData( final ByteArray payload )
	{
		// Type and timestamp are both 0.
		this( 0, 0, payload );
	}

	// ////////////////////////////////////////////////////////////////////////

	/*
	 * @see com.quanoria.uv.stream.MediaData#read()
	 */
	@Override
	public InputStream read() throws IOException
	{
		// Each call returns a new stream that starts at the beginning of the payload.
		return new ArrayInputStream( this.payload );
	}

	/*
	 * @see com.quanoria.uv.stream.MediaData#size()
	 */
	@Override
	public int size()
	{
		return this.payload.length;
	}
	
	
	public int tag() {
		return this.codecTag;
	}
	

	/*
	 * @see com.quanoria.uv.stream.MediaData#write(OutputStream, int, int)
	 */
	@Override
	public int write( final OutputStream out, int offset, int length ) throws IOException
	{
		// The offset is relative to the payload start. For example, a 100-byte payload with offset
		// 40 and length 80 writes 60 bytes and returns 60.
		final int len = Math.min( this.payload.length - offset, length );
		out.write( this.payload.array, this.payload.offset + offset, len );

		return( len );
	}

	// ////////////////////////////////////////////////////////////////////////

}
