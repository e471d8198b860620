package com.quanoria.uv.client.rtsp;

import rtp.NetUtil;
import rtp.Descriptor;

import java.util.Iterator;

/**
 * Represents an RTSP request.
 */
public final
class RtspRequest {

	/**
	 * When false, headers are read-only and putHeader throws.
	 */
	private final boolean    writable ;
	private final Descriptor message;

	/**
	 * The descriptor is stored by reference, so putHeader changes the message itself.
	 */
	public RtspRequest( final boolean writable, final Descriptor message ) {
		this.writable = writable;
		this.message  = message;
	}
	// -------------------------------------------------------------------------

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
	 * Returns the RTSP request method.
	 * 
	 * @return the RTSP request method
	 */
	public String getMethod() {
		return message.method.name;
	}
	// -------------------------------------------------------------------------

	/**
	 * Returns the RTSP request URI.
	 * 
	 * @return the RTSP request URI
	 */
	public String getUri() {
		return message.uri;
	}
	// -------------------------------------------------------------------------

	/**
	 * Sets the header value with the specified key.
	 * 
	 * @throws IllegalStateException if the request is not writable
	 */
	public String putHeader( final String key, final String value ) {
		// The check runs before any header is changed, so a read-only request is left untouched.
		if( !this.writable ) {
			throw new IllegalStateException();
		}
		// Returns whatever NetUtil.putHeader yields for the key.
		return NetUtil.putHeader( message.headers, key, value );
	}
	// -------------------------------------------------------------------------

	@Override
	public
    String toString() {
		return message.toString();
    }
}
