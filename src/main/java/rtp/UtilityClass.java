/*
 * Declares a final, memberless class that code outside it cannot instantiate.
 */
package rtp;

public final class UtilityClass {
	/**
	 * The only constructor is private, so outside code cannot call it.
	 */
	private UtilityClass() {
	}
}
