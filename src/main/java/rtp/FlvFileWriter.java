package rtp;

import com.quanoria.uv.stream.MediaData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * A media sink that writes FLV files.
 */
public final class FlvFileWriter implements MediaSink2
{

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * A listener for errors and status messages.
	 */
	public static interface ErrorListener
	{

		/**
		 * Reports an error.
		 * 
		 * @param exception the exception that caused the error.
		 */
		public void onError( final Exception exception );

		/**
		 * Reports a status message.
		 * 
		 * @param message the message.
		 */
		public void onMessage( final String message );

	}

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * A non-functional implementation of the <code>ErrorListener</code>
	 * interface.
	 */
	public static class NullErrorListener implements ErrorListener
	{

		/**
		 * This method is called to report an error. It has no effect.
		 * 
		 * @param exception the exception that caused the error.
		 */
		public void onError( final Exception exception )
		{
		}

		/**
		 * This method is called to report a status message. It has no effect.
		 * 
		 * @param message the message.
		 */
		public void onMessage( final String message )
		{
		}

	}

	// ////////////////////////////////////////////////////////////////////////

	private static final byte AUDIO_TAG = 8;
	/**
	 * FLV tag type numbers: 8 for audio, 9 for video.
	 */
	private static final byte VIDEO_TAG = 9;

	/**
	 * Holds a tag until it can be written in timestamp order with the other stream.
	 */
	final class QueuedTag {

		// ////////////////////////////////////////////////////////////////////

		public final int tagType;
		public final long timestamp;
		public final Object data;

		// ////////////////////////////////////////////////////////////////////
		public QueuedTag(final int tagType, final long timestamp, final Object data) {
			this.tagType = tagType;
			this.timestamp = timestamp;
			this.data = data;
		}

	}

	// ////////////////////////////////////////////////////////////////////////

	private static final ErrorListener NO_OP_LISTENER = new NullErrorListener();

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * The relative time of the first packet. This value will be less than
	 * zero until the first packet has been written.
	 */
	private long baseTime = -1;
	/**
	 * Stays below zero until the first packet of that kind arrives.
	 */
	private long audioTime = -1;
	private long videoTime = -1;

	private OutputStream output = null;

	private ErrorListener errorListener = null;
	private final String filePath;
	private final boolean append;
	private final int bufferSize;

	private LinkedList<QueuedTag> audioQueue = null;
	private LinkedList<QueuedTag> videoQueue = null;

	/**
	 * Added to every timestamp, so appended tags continue after the existing content.
	 */
	private final long audioOffset;
	private final long videoOffset;

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Initializes a new instance.
	 * 
	 */
	public FlvFileWriter(final File file, final int bufferSize)
	throws Exception
	{
		this(file.getAbsolutePath(), false, bufferSize);
	}


	/**
	 * Initializes a new instance.
	 * 
	 */
	public FlvFileWriter(final File file, final boolean append, final int bufferSize)
	throws Exception
	{
		this(file.getAbsolutePath(), append, bufferSize);
	}

	/**
	 * Initializes a new instance.
	 * 
	 */
	public FlvFileWriter(final String filePath, final int bufferSize)
	throws Exception
	{
		this(filePath, false, bufferSize);
	}

	/**
	 * Initializes a new instance. If append, then new tags are written after
	 * the existing content of the file.
	 * 
	 * @param filePath the path of the FLV file.
	 */
	public FlvFileWriter(final String filePath, final boolean append, final int bufferSize)
	throws Exception
	{
		this.filePath = filePath;
		this.append = append;
		this.bufferSize = bufferSize;

		this.errorListener = FlvFileWriter.NO_OP_LISTENER;

		if(this.append) {
			// read the ending timestamp to get the offset to use when writing frames
			long duration = FlvFileWriter.readDuration( filePath);

			// don't add another timestamp gap when the file could not be read
			if (duration <= 0) {
				this.audioOffset =0;
				this.videoOffset = 0;
			}
			else {
				// add a 100ms gap to make sure timestamps don't overlap
				this.audioOffset = duration + 100;
				this.videoOffset = duration + 100;
			}
		} else {
			this.audioOffset = 0;
			this.videoOffset = 0;
		}

		this.audioQueue = new LinkedList<FlvFileWriter.QueuedTag>();
		this.videoQueue = new LinkedList<FlvFileWriter.QueuedTag>();
	}

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the timestamp of a packet.
	 * 
	 * @param basetime
	 *            The base time.
	 * @param packet
	 *            The packet whose timestamp is to be returned.
	 * @return The packet's timestamp.
	 */
	private static long timestampOf(final long basetime, final MediaData data) {

		return data.timestamp;
	}
	
	/**
	 * Reads the timestamp of the last tag at the end of the specified file.
	 * 
	 * @return the timestamp of the last tag in milliseconds or -1 on error
	 */
	private static long readDuration( final String fileName)
	{
		// The last 4 bytes give the size of the last tag including its 11-byte header. Length
		// minus that size lands on the timestamp field. For example, a 1000-byte file ending in a
		// 100-byte tag has 111 there, and the timestamp sits at 889.
		SeekableStream fis = null;
		long duration = -1;
		try
		{
			fis = new FileSeekableStream( fileName );
	
			int available = fis.available();
			
			// the last four bytes hold the size of the last tag; seek past its type and data size
			fis.seek( available - 4 );
			fis.seek( available - ByteUtil.readInt32( fis ) );
			
			// 24-bit timestamp followed by its upper byte
			duration = ByteUtil.readInt24( fis ) + ( (long) fis.read() << 24 );
			
		}
		catch( final Exception e1 )
		{
			// force error duration and exit
			duration = -1;
		}
		finally
		{
			if( fis != null )
			{
				try
				{
					fis.close();
				}
				catch( final Exception e2 )
				{
				}
			}
		}
		return( duration );
	}

	// ////////////////////////////////////////////////////////////////////////
	private QueuedTag pollFirst(final LinkedList<QueuedTag> queue) {

		if(queue.isEmpty()) {
			return(null);
		} else {
			return queue.removeFirst();
		}
	}

	/**
	 * The minimums are how many tags to hold back in each queue. Every shown caller passes 0, 0.
	 * In that case a lone queue is written entirely, and two queues are merged until one of them
	 * is empty.
	 */
	private void flushQueues(final int minAudio, final int minVideo ) {

		int count;
		int audioCount = this.audioQueue.size();
		int videoCount = this.videoQueue.size();
		QueuedTag toWrite;

		// with only one queue filled, write all of it, or half of a long queue when a minimum is requested
		if(audioCount == 0) {
			count = videoCount;
			if(minVideo != 0) {
				if(videoCount >= 8) {
					// For example, 10 queued video tags with a non-zero minimum write 5. Fewer
					// than 8 write none.
					count = videoCount /2;
				} else {
					count = 0;
				}
			}

			for(int i = 0; i<count; i++) {
				writeTag(pollFirst(this.videoQueue));
			}

		} else if(videoCount == 0) {

			count = minAudio;
			if(count != 0) {
				if(audioCount >= 16) {
					// Audio uses a threshold of 16 instead of 8.
					count = audioCount /2;
				} else {
					count = 0;
				}
			} else {
				count = audioCount;
			}

			for(int i = 0; i<count; i++) {
				writeTag(pollFirst(this.audioQueue));
			}

		} else {

			while(this.audioQueue.size()>minAudio && this.videoQueue.size()>minVideo) {
				QueuedTag firstAudio = this.audioQueue.getFirst();
				QueuedTag firstVideo = this.videoQueue.getFirst();

				// On equal timestamps, video is written first.
				toWrite = firstVideo.timestamp<=firstAudio.timestamp ? pollFirst(this.videoQueue) : pollFirst(this.audioQueue);
				writeTag(toWrite);
			}

		}
	}

	private void writeTag(final QueuedTag tag) {

		try {


			final OutputStream out = this.openStream();

			switch( tag.tagType )
			{
			case AUDIO_TAG:
			case VIDEO_TAG:
			{

				final MediaData data = (MediaData) tag.data;
				final int tagSize = data.size();

				// The 11-byte tag header: type, 24-bit data size, low 24 bits of the timestamp,
				// the upper timestamp byte, and a zero stream id.
				out.write( tag.tagType ); // 1
				ByteUtil.writeInt24( out, tagSize ); // 3

				// For example, 0x01234567 is written as 0x234567 followed by 0x01.
				ByteUtil.writeInt24( out, ( (int) tag.timestamp ) & 0xffffff );

				out.write( ( (int) ( tag.timestamp >> 24 ) ) & 0xff ); // 1
				out.write( 0 ); // 1
				out.write( 0 ); // 1
				out.write( 0 ); // 1

				data.write( out, 0, tagSize );

				// Previous-tag size is data plus the 11-byte header, so 100 data bytes give 111.
				// readDuration relies on this value.
				ByteUtil.writeInt32( out, tagSize + 11 ); // 4
				break;
			}
			}
		}
		catch( final Exception e )
		{
			// The tag has already left its queue, so a failed write drops it and reports the
			// error.
			this.errorListener.onError( e );
		}

	}

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Closes the file.
	 */
	public void close()
	{
		// If no tag was ever written, the file is never created.
		if( this.output != null )
		{
			try
			{
				// Queued tags must be written before the stream is closed.
				this.flushQueues(0, 0);
				this.output.flush();
				this.output.close();
				this.output = null;
			}
			catch( final Exception e )
			{
				this.errorListener.onError( e );
			}
			finally
			{
				// Reported whether or not closing succeeded.
				this.errorListener.onMessage( this.filePath);
			}
		}
	}



	/**
	 * Opens the file for writing on first use and writes the FLV header,
	 * unless tags are appended to existing content.
	 * 
	 * @return the output stream of the file.
	 */
	public final OutputStream openStream() throws IOException
	{
		
		if( this.output != null ) return( this.output);
		
		final boolean writeHeader = !this.append || new File( this.filePath ).length() == 0;
		this.output = new FileOutputStream( this.filePath, this.append );
		// A size of 0 or less writes straight to the file.
		this.output = (this.bufferSize > 0) ? new BufferedOutputStream( this.output, this.bufferSize) : this.output; 
		
		// write FLV header with video and audio present
		if( writeHeader )
		{
			this.output.write( new byte[] {'F','L','V',1,5,0,0,0,9} );
			ByteUtil.writeInt32( this.output, 0 );
		}
		
		return( this.output);
	}

	/**
	 * Sets a error listener.
	 * 
	 * @param listener
	 *            A error listener, or <code>null</code> to stop listening to
	 *            messages.
	 */
	public void setErrorListener( final ErrorListener listener )
	{
		// null is replaced by the no-op listener, so errorListener is never null.
		this.errorListener = (listener == null) ? FlvFileWriter.NO_OP_LISTENER : listener;
	}

	// ////////////////////////////////////////////////////////////////////////

	/**
	 * Handles an audio packet.
	 * 
	 * @param audioData the audio packet.
	 */
	public void writeAudio( final MediaData audioData )
	{

		final int size = audioData.size();

		// ignore empty packets
		if( size <= 0 )	return;


		// force base time to first relative time
		if (this.baseTime < 0) {
			this.baseTime = audioData.rtime;
			this.audioTime = -audioData.rtime;
		} else if (this.audioTime < 0) {
			this.audioTime = -this.baseTime;
		}

		// set timestamp
		this.audioTime = timestampOf( this.audioTime, audioData );

		// queue audio tag
		this.audioQueue.add(new QueuedTag( AUDIO_TAG, this.audioOffset + this.audioTime, audioData ));

		// The tag is written at once, because the other queue is empty at this point.
		this.flushQueues(0,0);

	}



	/**
	 * Handles metadata. Metadata is not written to the file.
	 * 
	 * @param metaData the metadata.
	 */
	public void writeMetadata( final Object metaData )
	{
		// do nothing
	}



	/**
	 * Writes a video packet.
	 * 
	 * @param videoData the decoded FLV portion of the packet.
	 */
	public void writeVideo( final MediaData videoData )
	{

		final int size = videoData.size();

		// ignore empty packets
		if( size <= 0 )	return;

		// force base time to first relative time
		if (this.baseTime < 0) {
			this.baseTime = videoData.rtime;
			this.videoTime = -videoData.rtime;
		} else if (this.videoTime < 0) {
			this.videoTime = -this.baseTime;
		}

		final int byte0 = videoData.tag();
		int codecId = VideoTagHeader.codecId(byte0);
		int frameType = VideoTagHeader.frameType(byte0);

		// Frame types 5 and above are not written.
		if(frameType < 5) {

			// H.264 (AVC) key frame
			if(codecId == 7 && frameType == 1) {
				// require AVC NAL unit
				byte avcPacketType;
				if(videoData instanceof ByteArrayMediaData) {
					ByteArrayMediaData array = (ByteArrayMediaData)videoData;
					// The second payload byte is the AVC packet type: 0 for a sequence header, 1
					// for a NAL unit, 2 for end of sequence.
					avcPacketType = array.payload.array[array.payload.offset+1];
				} else {
					byte[] temp = new byte[2];

					try {
						videoData.read().read(temp);
						avcPacketType = temp[1];
					} catch (IOException e) {
						// A failed read counts as type 0, so the frame is kept.
						avcPacketType = 0;
					}

				}
				// only keep sequence headers and NAL units
				if( ( avcPacketType & 0xff ) > 1 )
				{
					return;
				}
			}


			// set timestamp
			this.videoTime = timestampOf( this.videoTime, videoData );

			// queue video tag
			this.videoQueue.add(new QueuedTag( VIDEO_TAG, this.videoOffset + this.videoTime, videoData ));

			this.flushQueues(0,0);

		}
	}

}
