package rtp;

/**
 * A pass-through implementation of {@link RoleAwareTransformer}.
 */
public final class PassThroughInterceptor implements RoleAwareTransformer {
	/**
	 * Both methods return their argument unchanged, whatever the receiver role.
	 */
	@Override
	public RtspRequest2 interceptRequest(Role receiver, RtspRequest2 req) {
		return req;
	}

	@Override
	public RtspResponse2 interceptResponse(Role receiver, RtspResponse2 res) {
		return res;
	}
}
