/*
 * A filter that keeps PassThroughFilter's identity mapping and accept-all behaviour unchanged.
 */
package rtp;

public final class DefaultFilter extends PassThroughFilter implements NatFilter {
	// empty
}
