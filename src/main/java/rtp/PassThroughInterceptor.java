/*
 * Returns every request and response it is given unchanged, so passing messages through it alters
 * nothing.
 */
package rtp;

/**
 * A pass-through implementation of {@link RoleAwareTransformer}.
 */
public final class PassThroughInterceptor implements RoleAwareTransformer {
	@Override
	public Descriptor transform(Role receiver, Descriptor req) {
		return req;
	}

	@Override
	public TextDescriptor transform(Role receiver, TextDescriptor res) {
		return res;
	}
}
