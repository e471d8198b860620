package rtp;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An implementation of the <code>MediaData</code> class on an array of byte
 * arrays.
 */
public final class MultiBufferMediaData extends MediaData
{

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * The version of the class.
	 */
	private static final long serialVersionUID = 1;

	// ////////////////////////////////////////////////////////////////////////

	/** The media payload. */
	public final int codecTag;
	/**
	 * Read in array order as one continuous payload.
	 */
	public final ByteArray buffers[];

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Initializes a new instance.
	 * 
	 * @param rtime
	 *            The relative time.
	 * @param timestamp
	 *            The packet timestamp.
	 * @param buffers
	 *            The media buffers.
	 */
	public MultiBufferMediaData(final int rtime, final long timestamp, final ByteArray[] buffers ) {
		// Requires at least one buffer. The tag is the first byte of the first buffer.
		this(rtime, timestamp, buffers[0].array[buffers[0].offset]&0xff, buffers);		
	}

	/**
	 * Initializes a new instance.
	 * 
	 * @param rtime
	 *            The relative time.
	 * @param timestamp
	 *            The packet timestamp.
	 * @param buffers
	 *            The media buffers.
	 */
	public MultiBufferMediaData(final int rtime, final long timestamp, final int codecTag, final ByteArray[] buffers )
	{
		super( rtime, timestamp );
		this.codecTag = codecTag;
		this.buffers = buffers;
	}

	/**
	 * Initializes a new instance.
	 * 
	 * @param rtime
	 *            The relative time.
	 * @param buffers
	 *            The media buffers.
	 */
	public MultiBufferMediaData(final int rtime, final ByteArray[] buffers )
	{
		// Timestamp -1.
		this( rtime, -1, buffers );
	}

	// ////////////////////////////////////////////////////////////////////////

	/*
	 * @see com.quanoria.uv.stream.MediaData#read()
	 */
	@Override
	public InputStream read() throws IOException
	{
		return new MultiArrayInputStream( this.buffers );
	}

	
	/* (non-Javadoc)
	 * @see com.quanoria.uv.stream.MediaData#size()
	 */
	public int size()
	{
		// The total of all buffers, cast to int.
		return (int)ByteUtils.totalLength(this.buffers);
	}
	
	public int tag() {
		return this.codecTag;
	}
	
	/* (non-Javadoc)
	 * @see com.quanoria.uv.stream.MediaData#write(OutputStream, int, int)
	 */
	public int write( final OutputStream out, int offset, int length ) throws IOException {
		
		// wrapeOffset counts bytes written so far. destPos is the payload position where the
		// current buffer starts.
		int wrapeOffset = 0;
		int wrapeLength, overlap;
		
		int destPos = 0;
		for(ByteArray array : this.buffers) {
			if(destPos < offset) {
				// Bytes of this buffer at or past the offset. For example, with buffers of 10 and
				// 20 and offset 15, the first gives -5 and is skipped, and the second gives 15 and
				// starts at its index 5.
				overlap = array.length+destPos-offset;
				if(overlap <= 0) {
					destPos += array.length;
					continue;
				}
				// write the part of this buffer that lies after the offset
				wrapeLength = Math.min(overlap, length-wrapeOffset);
				out.write( array.array, array.offset+offset-destPos, wrapeLength);
				
				wrapeOffset += wrapeLength;
				if(wrapeOffset == length) {
					return(length);
				}
				// the following buffers are written from their start
				destPos = offset;
				continue;
			}
			
			wrapeLength = Math.min(array.length, length-wrapeOffset);
			out.write( array.array, array.offset, wrapeLength);
			
			wrapeOffset += wrapeLength;
			if(wrapeOffset == length) {
				return(length);
			}
		}

		return( length );
	}

}
