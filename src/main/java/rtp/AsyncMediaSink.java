package rtp;

import com.quanoria.uv.stream.MediaData;

import java.util.concurrent.ExecutorService;

/**
 * A media sink that dispatches its calls to an executor, or runs them
 * directly on the calling thread if there is none.
 */
public final class AsyncMediaSink implements MediaSink2
{

	// ////////////////////////////////////////////////////////////////////////

	/** The media sink handler. */
	private final MediaSink2 handler;

	/** The dispatcher. */
	private final ExecutorService executor;
	

	// ////////////////////////////////////////////////////////////////////////


	

	/**
	 * Initializes a new instance.
	 * 
	 * @param handler
	 *            The handler.
	 * @param executor
	 *            The dispatcher, or null to run calls directly.
	 * @param synchronous
	 *            Indicates whether the dispatcher is used as given instead of
	 *            being wrapped.
	 */
	public AsyncMediaSink(final MediaSink2 handler, final ExecutorService executor, final boolean synchronous) {
		this.handler = handler;
		// When not synchronous, a non-null executor is wrapped, and the later shutdown acts on the
		// wrapped one.
		this.executor = synchronous ? executor : (executor == null ? null : ExecutorFactory.wrap(executor));
	}

	/**
	 * Dispatches a runnable object.
	 * 
	 * @param runnable
	 *            The runnable object.
	 */
	private synchronized void dispatch(final Runnable runnable){
		// Without an executor the handler runs on the caller's thread while holding this sink's
		// lock.
		if (this.executor == null) {
			runnable.run();
		}
		else {
			// The lock lets only one submission happen at a time. Run order then depends on the
			// executor.
			this.executor.execute(runnable);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	
	public void close() {
		// Close goes through the same dispatch. ExecutorService.shutdown still lets tasks that
		// were already submitted run.
		dispatch( new Runnable() {

			@Override
			public void run() {
				handler.close();
				if(executor != null) {
					executor.shutdown();
				}
			}
			
		});
	}

	/*
	 * @see MediaSink2#writeAudio(MediaData)
	 */
	@Override
	public void writeAudio( final MediaData audioData) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				handler.writeAudio( audioData);
			}
		});
	}

	/*
	 * @see MediaSink2#writeMetadata(Object)
	 */
	@Override
	public void writeMetadata( final Object metaData) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				handler.writeMetadata(metaData);
			}
		});
	}

	/*
	 * @see MediaSink2#writeVideo(MediaData)
	 */
	@Override
	public void writeVideo( final MediaData videoData) {
		dispatch(new Runnable() {
			@Override
			public void run() {
				handler.writeVideo( videoData);
			}
		});
	}


}
