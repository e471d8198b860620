/*
 * Extends the core track description with the RTP values taken from an SDP payload: payload type
 * number, encoding name, clock rate and format parameters. The three constructors differ only in
 * how the inherited part is built: from identifiers and codec data, from those plus start, end and
 * previous timestamps, or from an existing MediaTrackInfo passed to super. All four RTP fields are
 * then set the same way.
 */
package rtp;

import com.quanoria.uv.media.core.MediaTrackInfo;

import java.util.Map;

public final class RtpMediaTrackInfo extends MediaTrackInfo {

	public final int payloadType;
	public final String encodingName;
	public final int clockRate;
	/**
	 * The map is stored by reference, so later changes to the caller's map show here. It may be
	 * null, since SdpTrackInfos passes null for static payload types and several encodings.
	 */
	public final Map<String, String> formatParameters;

	public RtpMediaTrackInfo(final int id, final int streamId, final int codecId, final byte[] extraData, final int payloadType, final String encodingName,
			final int clockRate, final Map<String, String> formatParameters) {
		super(id, streamId, codecId, extraData);
		this.payloadType = payloadType;
		this.encodingName = encodingName;
		this.clockRate = clockRate;
		this.formatParameters = formatParameters;
	}

	public RtpMediaTrackInfo(final int id, final int streamId, final int codecId, final byte[] extraData, final long startTimestamp, final long endTimestamp,
			final long previousTimestamp, final int payloadType, final String encodingName, final int clockRate, final Map<String, String> formatParameters) {
		super(id, streamId, codecId, extraData, startTimestamp, endTimestamp, previousTimestamp);
		this.payloadType = payloadType;
		this.encodingName = encodingName;
		this.clockRate = clockRate;
		this.formatParameters = formatParameters;
	}

	public RtpMediaTrackInfo(final MediaTrackInfo that, final int payloadType, final String encodingName, final int clockRate,
			final Map<String, String> formatParameters) {
		super(that);
		this.payloadType = payloadType;
		this.encodingName = encodingName;
		this.clockRate = clockRate;
		this.formatParameters = formatParameters;
	}

}
