/*
 * Decodes H.264 video from RTSP media callbacks onto a display surface with MediaCodec. Each
 * onMediaData call queues a task on a single-thread executor. That task creates the decoder when a
 * surface exists and there is no decoder yet, reports the stream size to the current activity,
 * feeds in one payload and renders at most one decoded buffer. The surface comes from the
 * SurfaceHolder callbacks. Destroying it clears the field and queues a teardown on the same
 * executor, so creating, using and releasing the decoder all run in order on one thread.
 */
package com.altadex.subview.camera;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.altadex.common.commondefine;
import com.altadex.remotefox.ControlsListActivity;
import com.altadex.subview.doorstation.DoorstationActivity;
import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.media.core.MediaTrackInfo;
import com.quanoria.uv.media.core.VideoCodec;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.MediaDataFactory;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RtspMediaStream
	implements IVideo,
		SurfaceHolder.Callback  
{
	
	private static final String TAG = RtspMediaStream.class.getSimpleName();
	
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; while it is null, decoder tasks skip
	 * every incoming frame.
	 */
	private Surface							surface						=	null;

	/**
	 * A single thread keeps decoder setup, frame feeding and teardown in submission order and
	 * never concurrent.
	 */
	private ExecutorService		videoDecoderExecutor			=	null;
	/**
	 * Touched only from executor tasks; null until the first frame arrives with a surface, and set
	 * back to null by teardown.
	 */
	private MediaCodec 			videoDecoder					=	null;
	/**
	 * Cached arrays that are indexed by the values returned from dequeueInputBuffer and
	 * dequeueOutputBuffer.
	 */
	private ByteBuffer[] 		videoDecoderInputBuffers		=	null,
														videoDecoderOutputBuffers		=	null;

	public RtspMediaStream()
	{
		videoDecoderExecutor = Executors.newSingleThreadExecutor();
	}
	
	// IVideo -------------------------------------------------------------------------------------

	@Override
	public void onPlay(final MediaTrackInfo[] tracks)
	{
	}
	
	@Override
	public void onMediaData(final MediaTrackInfo track, final MediaData data)
	throws Exception
	{
		// Frames of any other codec are ignored.
		if (track.codec == VideoCodec.H264)
		{
			videoDecoderExecutor.execute(
				new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if (surface != null)
							{
								// The next frame recreates the decoder after a teardown has nulled
								// it.
								if (videoDecoder == null)
								{
									videoDecoder = MediaCodecFactory.createDecoder(track.codec, track.codecConfig, surface);
									// If creation fails, this frame is dropped and the next frame
									// tries again.
									if (videoDecoder == null)
									{
										return;
									}
									videoDecoder.start();
									
									videoDecoderInputBuffers = videoDecoder.getInputBuffers();
									videoDecoderOutputBuffers = videoDecoder.getOutputBuffers();
									
									MediaFormat mediaFormat = videoDecoder.getOutputFormat();
									// The size is reported only if the output format already has
									// both keys; the array is height first, e.g. a 1280x720 stream
									// sends {720, 1280} as message 24.
									if(mediaFormat.containsKey(MediaFormat.KEY_WIDTH)==true && mediaFormat.containsKey(MediaFormat.KEY_HEIGHT)==true){
										int resolution[] = {mediaFormat.getInteger(MediaFormat.KEY_HEIGHT), mediaFormat.getInteger(MediaFormat.KEY_WIDTH)};	
										Message m = null;
										Activity currentActivity = commondefine.CURRENT_ACTIVITY ;
										if(commondefine.debug){Log.d("rtsp", "currentActivity: "+currentActivity.getLocalClassName());}
										// The match is on exact class, so a subclass or any other
										// activity gets no resolution message.
										if(currentActivity.getClass().equals(CameraActivity.class)==true){		//when it is a camera play, not doorstation level
											m = CameraActivity.m_Handler.obtainMessage();
											m.what = 24;
											m.obj = resolution;
											CameraActivity.m_Handler.sendMessage(m);											
										}else if(currentActivity.getClass().equals(DoorstationActivity.class)==true){		//when it is a doorstation play
											m = DoorstationActivity.m_Handler.obtainMessage();
											m.what = 24;
											m.obj = resolution;
											DoorstationActivity.m_Handler.sendMessage(m);											
										}else if(currentActivity.getClass().equals(ControlsListActivity.class)==true){		//when it is played from the controls list
											m = ControlsListActivity.m_Handler.obtainMessage();
											m.what = 24;
											m.obj = resolution;
											ControlsListActivity.m_Handler.sendMessage(m);											
										}
										
										if(commondefine.debug){Log.d("rtsp", "this is the video resolution: "+mediaFormat.getInteger(MediaFormat.KEY_WIDTH)+" X "+mediaFormat.getInteger(MediaFormat.KEY_HEIGHT));}
									}						
								}
		
								ByteArray buffer = VideoCodec.replaceH264NalSizeWith00000001(MediaDataFactory.getMediaDataPayload(data));
								
								// A zero timeout means no wait; if no input buffer is free, this
								// frame is dropped.
								int indx = videoDecoder.dequeueInputBuffer(0/*infinity=-1*/);									
								
								if (indx >= 0)
								{
									ByteBuffer inpBuffer = videoDecoderInputBuffers[indx];
									
									((Buffer) inpBuffer).clear();
									// The clear above puts the position at 0, so the payload lands
									// at the start of the buffer; a payload larger than the buffer
									// throws and is caught below.
									inpBuffer.put(buffer.array, buffer.offset, buffer.length);								
									((Buffer) inpBuffer).clear();
									
									// Every frame is queued with presentation time 10 and no
									// flags.
									videoDecoder.queueInputBuffer(indx, 0, buffer.length, 10, 0);
								}
							
								// Polls once without waiting, so each input frame renders at most
								// one output frame.
								int ondx = videoDecoder.dequeueOutputBuffer(new MediaCodec.BufferInfo(), 0/*infinity=-1*/);
								switch (ondx)
								{
								case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
									// The old cached array no longer matches the codec's buffers,
									// so it is fetched again.
									videoDecoderOutputBuffers = videoDecoder.getOutputBuffers();
									
									break;
		
								case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
								case MediaCodec.INFO_TRY_AGAIN_LATER:
									break;
		
								default:
									// Passing true sends the decoded buffer to the surface for
									// display.
									videoDecoder.releaseOutputBuffer(ondx, true);
			
									break;
								}
							}
						}
						catch (Exception e)
						{
							// The task ends here for this frame only; later frames still run.
							e.printStackTrace();
						}
					}});
		}
	}
	
	/**
	 * Queued on the decoder executor, so it runs after any frame tasks already pending.
	 */
	@Override
	public void onTeardown()
	{
		try
		{
			videoDecoderExecutor.execute(
				new Runnable()
				{
					@Override
					public void run()
					{
						if (videoDecoder != null)
						{
							try
							{
								// A failed stop is only logged, so release and nulling still
								// happen.
								videoDecoder.stop();
							}
							catch (IllegalStateException e)
							{
								e.printStackTrace();
							}
							
							videoDecoder.release();
							// Nulling lets a later frame with a surface build a fresh decoder.
							videoDecoder = null;
						}
					}});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void release()
	{
		// Queued tasks still finish, but later execute calls throw: onTeardown catches it,
		// onMediaData passes it to its caller.
		videoDecoderExecutor.shutdown();
	}
	
	// SurfaceHolder.Callback ---------------------------------------------------------------------

	@Override
	public void surfaceCreated(final SurfaceHolder holder)
	{
		if(commondefine.debug){Log.d("swiper", "Surface is created!");}
		surface = holder.getSurface();
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height)
	{
		if(commondefine.debug){Log.d("swiper", "Surface is changed: "+width+"x"+height);}
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder)
	{
		if(commondefine.debug){Log.d("swiper", "Surface destroyed!");}
		// Cleared before queuing teardown so that frame tasks queued afterwards skip work instead
		// of recreating the decoder.
		surface = null;
		onTeardown();
	}
}
