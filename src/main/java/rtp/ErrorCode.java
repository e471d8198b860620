/*
 * An error status with a numeric code and a reason text; two ErrorCode values are equal when their
 * codes match, and the reason is ignored.
 */
package rtp;

public final class ErrorCode {
	
	public final int code;
	
	public final String reason;

	public ErrorCode(int code, String reason) {
		this.code   = code;
		this.reason = reason;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other == null || !(other instanceof ErrorCode)) {
			return false;
		}
		final ErrorCode u = (ErrorCode) other;
		return (code == u.code);
	}

	@Override
	public int hashCode() {
		return code;
	}	

}
