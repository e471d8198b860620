/*
 * Wraps another RtspChannel so that RTSP requests and responses pass through a
 * RoleAwareTransformer on their way out and on their way in. Outgoing sendRequest and sendResponse
 * calls are transformed with Role.CLIENT before reaching the transport. Incoming onRequest and
 * onExchange events are transformed with Role.SERVER inside the listener wrapper installed by
 * setListener. Every other call and event is forwarded to the transport or listener as is. If the
 * transformer returns null or throws, the untouched message is passed on and the event is logged
 * at level 2.
 */
package rtp;

import com.quanoria.logger.ILogger;
import com.quanoria.uv.ProtocolLayerInfo;
import rtp.RoleAwareTransformer.Role;

import java.io.IOException;

public final class InterceptingProtocolLayer implements RtspChannel {
	private final RtspChannel transport;
	private final RoleAwareTransformer interceptor;
	private final ILogger logger;

	/**
	 * Creates a new instance.
	 */
	public InterceptingProtocolLayer(RtspChannel transport, RoleAwareTransformer interceptor, ILogger logger) {
		this.transport = transport;
		this.interceptor = interceptor;
		this.logger = logger;
	}

	/**
	 * Returns the transformer's result, or the original request when the transformer returns null
	 * or throws, so a failing transformer never drops a message. The log call carries the role and
	 * the request.
	 */
	private Descriptor applyRequestInterceptor(Role receiver, Descriptor req) {
		try {
			Descriptor result = interceptor.transform(receiver, req);
			if (result != null)
				req = result;
			else if (result == null)
				logger.log(2, "IMessageInterceptor#onRequest() returned null", null, receiver, req);
		} catch (Exception e) {
			logger.log(2, "Exception thrown in IMessageInterceptor#onRequest()", e, receiver, req);
		}
		return req;
	}

	/**
	 * Same fallback rules as applyRequestInterceptor, applied to responses.
	 */
	private TextDescriptor applyResponseInterceptor(Role receiver, TextDescriptor res) {
		try {
			TextDescriptor result = interceptor.transform(receiver, res);
			if (result != null)
				res = result;
			else if (result == null)
				logger.log(2, "IMessageInterceptor#onResponse() returned null", null, receiver, res);
		} catch (Exception e) {
			logger.log(2, "Exception thrown in IMessageInterceptor#onResponse()", e, receiver, res);
		}
		return res;
	}

	@Override
	public ProtocolInfo getStats() {
		return transport.getStats();
	}

	@Override
	public void open(Channel channel) throws IOException {
		transport.open(channel);
	}

	@Override
	public void setListener(Listener listener) {
		// Incoming messages are transformed only because the listener is wrapped here; a listener
		// registered directly on the transport would not see the transformer.
		transport.setListener(new InterceptingListener(listener));
	}

	@Override
	public void sendFrame(ChannelData frame) {
		transport.sendFrame(frame);
	}

	@Override
	public void sendRequest(Descriptor req, BodyWriter writer) {
		// The request is transformed first, and the transport receives whatever
		// applyRequestInterceptor returned.
		transport.sendRequest(applyRequestInterceptor(Role.CLIENT, req), writer);
	}

	@Override
	public void sendResponse(TextDescriptor res, BodyWriter writer) {
		transport.sendResponse(applyResponseInterceptor(Role.CLIENT, res), writer);
	}

	@Override
	public void close(String reason) {
		transport.close(reason);
	}

	@Override
	public void setReadBuffer(byte[] bytes) {
		transport.setReadBuffer(bytes);
	}

	@Override
	public ProtocolLayerInfo getLayerInfo() {
		return transport.getLayerInfo();
	}

	/**
	 * This is an inner class, so it reuses the outer instance's transformer and logger. Only
	 * onRequest and onExchange change anything.
	 */
	final class InterceptingListener implements Listener {
		private final Listener delegate;

		/**
		 * Creates a new instance.
		 */
		public InterceptingListener(Listener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onBytesRead(long number) {
			delegate.onBytesRead(number);
		}

		@Override
		public void onRangeRead(long begin, long end) {
			delegate.onRangeRead(begin, end);
		}

		@Override
		public void onFrame(ChannelData frame) {
			delegate.onFrame(frame);
		}

		@Override
		public void onRequest(Descriptor req) {
			Descriptor r = applyRequestInterceptor(Role.SERVER, req);
			delegate.onRequest(r);
		}

		@Override
		public void onExchange(Descriptor req, TextDescriptor res) {
			// Only the response goes through the transformer; the request paired with it is
			// forwarded as received.
			TextDescriptor r = applyResponseInterceptor(Role.SERVER, res);
			delegate.onExchange(req, r);
		}

		@Override
		public void onMessage(String value) {
			delegate.onMessage(value);
		}

		@Override
		public void onError(String value, Exception ex) {
			delegate.onError(value, ex);
		}

		@Override
		public void onTime(long time) {
			delegate.onTime(time);
		}

		@Override
		public void onRangeWritten(long begin, long end) {
			delegate.onRangeWritten(begin, end);
		}

		@Override
		public void onClose(String message) {
			delegate.onClose(message);
		}
	}
}
