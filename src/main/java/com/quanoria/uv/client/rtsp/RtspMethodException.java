package com.quanoria.uv.client.rtsp;

import rtp.RtspConnection;
import rtp.StatusCode;

/**
 * This exception indicates that RTSP method failed.
 */
public final class RtspMethodException extends Exception {

	private static final long serialVersionUID = 5397470561769439890L;

	/**
	 * Status code value.
	 */
	public final int code;

	/**
	 * RTSP response, may be <code>null</code>.
	 */
	public final RtspResponse response;

	/**
	 * Creates RTSP status exception using the received response.
	 * 
	 * @param message
	 *          message
	 * @param answer
	 *          answer
	 */
	public RtspMethodException(String message, RtspConnection.ResponseFuture answer) {
		// The status is appended only when a response arrived. Even so, the response field is
		// always set to a wrapper, whether or not getResponse() returned anything.
		super(message + (answer.getResponse() == null ? "" : " " + answer.getResponse().status));
		this.response = new RtspResponse(false, answer.getResponse());
		this.code = this.response.getStatusCode();
	}

	/**
	 * Creates exception for status codes from {@link StatusCode} .
	 * 
	 * @param message
	 *          message
	 * @param status
	 *          status
	 */
	public RtspMethodException(String message, StatusCode status) {
		// The status is appended directly after the message, in the form "(code, reason)".
		super(message + "(" + status.code + ", " + status.reason + ")");
		this.code = status.code;
		this.response = null;
	}

	/**
	 * Creates RTSP status exception - wraps another encountered exception.
	 * 
	 * @param message
	 *          message
	 * @param exception
	 *          exception
	 */
	public RtspMethodException(String message, Throwable exception) {
		super(message + " " + exception.getMessage(), exception);
		// -1 marks a wrapped failure, not a server status. It never equals UNAUTHORIZED, so the
		// single retries in connect() and describe() are never triggered by it.
		this.code = -1;
		this.response = null;
	}

}// RtspMethodException
