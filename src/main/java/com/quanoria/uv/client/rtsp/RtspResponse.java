package com.quanoria.uv.client.rtsp;

import rtp.NetUtil;
import rtp.TextDescriptor;

import java.util.Iterator;

/**
 * Represents an RTSP response.
 */
public
class RtspResponse {

	/**
	 * When false, headers are read-only and putHeader throws.
	 */
	private final boolean        writable ;
	private final TextDescriptor message;

	/**
	 * The descriptor is stored by reference, so putHeader changes the message itself.
	 */
	public RtspResponse( final boolean writable, final TextDescriptor message ) {
		this.writable = writable;
		this.message  = message;
	}

	/**
	 * Returns the value of the specified header.
	 * 
	 * @param key the name of the header parameter
	 * @return the value of the specified header
	 */
	public String getHeader( final String key ) {
		return NetUtil.getHeader( message.headers, key );
	}
	// -------------------------------------------------------------------------

	/**
	 * Returns the RTSP header parameter names.
	 * 
	 * @return the RTSP header parameter names
	 */
	public Iterator<String> getHeaders() {
		return NetUtil.headerKeys( message.headers );
	}
	// -------------------------------------------------------------------------

	/**
	 * Returns the RTSP response status.
	 * 
	 * @return the RTSP response status
	 */
	public String getStatus() {
		// Returns the reason phrase, such as "OK", while getStatusCode returns the number, such as
		// 200.
		return message.status.reason;
	}
	// -------------------------------------------------------------------------

	/**
	 * Returns the RTSP response status code.
	 * 
	 * @return the RTSP response status code
	 */
	public int getStatusCode() {
		return message.status.code;
	}
	// -------------------------------------------------------------------------

	/**
	 * Sets the header value with the specified key.
	 * 
	 * @throws IllegalStateException if the response is not writable
	 */
	public String putHeader( final String key, final String value ) {
		// The check runs before any header is changed, so a read-only response is left untouched.
		if( !this.writable ) {
			throw new IllegalStateException();
		}
		return NetUtil.putHeader( message.headers, key, value );
	}
	// -------------------------------------------------------------------------

	@Override
	public String toString() {
		return message.toString();
	}
}
