/*
 * Runs one blocking RTSP playback session on the calling thread. play configures an RtspClient and
 * connects. It reuses a presentation kept from an earlier call or describes the stream, sets up
 * unicast UDP transport and starts delivering media to the given IVideo. It then polls every 100
 * ms until stop or an error sets the disconnected flag, and finally closes the client with the
 * recorded reason. Client connect and disconnect events are forwarded to the listener, and each
 * RTSP request and response is logged.
 */
package com.altadex.subview.camera;

import android.util.Log;

import com.altadex.common.commondefine;
import com.quanoria.logger.ILogger;
import com.quanoria.logger.support.Loggers;
import com.quanoria.uv.client.rtsp.IMessageInterceptor;
import com.quanoria.uv.client.rtsp.IPresentation;
import com.quanoria.uv.client.rtsp.IVideo;
import com.quanoria.uv.client.rtsp.RtspClient;
import com.quanoria.uv.client.rtsp.RtspPlaySession;
import com.quanoria.uv.client.rtsp.RtspRequest;
import com.quanoria.uv.client.rtsp.RtspResponse;

public final class RtspPlayer
{
	/** System property with the STUN servers to use, comma-separated host[:port]. */
	public static final String STUN_SERVERS_PROPERTY = "rtsp.stunServers";

	/**
	 * Never null: both setters replace null with a no-op implementation.
	 */
	private IListener listener =	null;
	private ILogger logger =	null;				
	private IPresentation presentation =	null;
	/**
	 * Written by stop from another thread and read by play's loop; starts false, so isPlaying is
	 * true even before play runs.
	 */
	private volatile boolean disconnected =	false;		
	private String disconnectionReason =	null;	

	public RtspPlayer()
	{
		this.setListener(null);
		this.setLogger(null);
	}

	public void setListener(final IListener listener)
	{
		this.listener = (listener != null) ? listener : new ListenerAdapter();
	}

	public void setLogger(final ILogger logger)
	{
		this.logger = (logger != null) ? logger : Loggers.createNullLogger();
	}

	public IPresentation getPresentation()
	{
		return presentation;
	}

	public boolean isPlaying()
	{
		return !disconnected;
	}

	/**
	 * Blocks until stopped or failed; since the flag is never reset to false, a second play on the
	 * same instance stops right after starting.
	 */
	public void play(final String uri, final IVideo video)
	{
		final RtspClient client = new RtspClient();
		try
		{
			client.configuration().put("rtpDatagramJitterBufferMargin", 16);
			client.configuration().put("rtpDatagramSoEnableConfiguration", true);
			// A socket receive buffer of 256*1024 = 262144 bytes.
			client.configuration().put("rtpDatagramSoRcvBuf", 256*1024);
			client.configuration().put("rtspResponseTimeout", 10);
			// The system property points STUN elsewhere (tests: this machine); the public servers by default.
			client.configuration().put("rtpStunServers", System.getProperty(STUN_SERVERS_PROPERTY, "stun.easyvoip.com,numb.viagenie.ca,stun.bluesip.net"));
			client.configuration().put("rtspMessageInterceptor", new MessageInterceptor());

			client.addListener(new RtspClientListener(listener));
			client.connect(uri);
			if(commondefine.debug){Log.d("rtsp", "this is the url: "+uri);}
			// A presentation from an earlier call is reused and not described again.
			if (presentation == null)
				presentation = client.describe(uri);

			final RtspPlaySession session = client.createPlaySession(presentation);
			client.prepareUnicastUdpTransport();
			session.setup();
			session.play(video);

			listener.onPlayStart();

			// Checks the flag every 100 ms; stop ends the wait within about one interval.
			while (!disconnected)
				Thread.sleep(100);

			listener.onPlayStop();

			session.teardown();
		}
		catch (Exception e)
		{
			logger.log(3, "RTSP/RTP exception", e);
			// The exception message becomes the reason passed to close in the finally block.
			disconnectionReason = e.getMessage();
		}
		finally
		{
			// Runs on every exit path, so isPlaying is false once play returns.
			disconnected = true;
			client.close(disconnectionReason);
		}
	}

	public void stop(final String reason)
	{
		// The reason is stored before the volatile flag, so the play thread sees it when the loop
		// ends.
		disconnectionReason = reason;
		disconnected = true;
	}

	public static interface IListener
	{
		public abstract void onConnect();

		public abstract void onPresentation(IPresentation presentation);

		public abstract void onPlayStart();

		public abstract void onPlayStop();

		public abstract void onDisconnect(String reason);
	}

	/**
	 * The no-op default used when no listener is given; subclasses can override only the events
	 * they need.
	 */
	public static class ListenerAdapter
		implements IListener
	{

		@Override
		public void onConnect()
		{
		}

		@Override
		public void onPresentation(final IPresentation presentation)
		{
		}

		@Override
		public void onPlayStart()
		{
		}

		@Override
		public void onPlayStop()
		{
		}

		@Override
		public void onDisconnect(final String reason)
		{
		}
	}

	/**
	 * Forwards only connect and disconnect from the client; state changes are dropped.
	 */
	private final class RtspClientListener
		implements RtspClient.IListener
	{

		private final IListener	listener;

		public RtspClientListener(final IListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onConnect()
		{
			listener.onConnect();
		}

		@Override
		public void onStateChange(final int oldState, final int newState)
		{
		}
		
		@Override
		public void onDisconnect(final String reason)
		{
			listener.onDisconnect(reason);
		}
	}

	/**
	 * Logs each RTSP request and response at level 0 and returns it unchanged.
	 */
	private final class MessageInterceptor
		implements IMessageInterceptor
	{
		public MessageInterceptor()
		{
		}

		@Override
		public RtspRequest onRequest(final String sessionId, final RtspRequest request)
		{
			logger.log(0, "onRequest", null, sessionId, request);
			return request;
		}

		@Override
		public RtspResponse onResponse(final String sessionId, final RtspResponse response)
		{
			logger.log(0, "onResponse", null, sessionId, response);
			return response;
		}
	}

}
