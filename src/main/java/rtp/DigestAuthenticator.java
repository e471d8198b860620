package rtp;

import java.util.Map;

/**
 * Basic and digest authentication implementation.
 */
public final class DigestAuthenticator {

    /** Message digest algorithm */
	private BlockDigest hashFunction = new DefaultBlockDigest();

    /** The number of authentication requests (nonce count) */
	private int nonceCount = 0;

    /** Client nonce value */
	private String cnonce = "";

    /** Current authentication method */
	private String authScheme = null;

    /** Challenge parameters map */
	private Map<String, String> challengeParams = null;

    /**
     * Returns a string object containing a formatted nonce count.
     *
     * @param nonceCount nonce count
     *
     * @return string representation
     */
	private String formatNonceCount(int nonceCount) {
		String s = Integer.toString(nonceCount);
		return "00000000".substring(s.length()) + s;
	}

    /**
     * Returns a hexa digest of the given string.
     *
     * @param s the string to digest
     *
     * @return a hexadecimal digest
     */
	private String md5Hex(String s) {
		return DigestUtil.hexDigest(hashFunction, s);
	}

    /**
     * Constructs the authorization header value for the given username,
     * password, HTTP method and path.
     *
     * @param username user name
     * @param password password
     * @param method http method
     * @param path resource path
     *
     * @return authorization header value
     */
	public String buildAuthorization(String username, String password, String method, String path) {
		String authorization = null;

		if ("Basic".equalsIgnoreCase(authScheme)) {
			authorization = "Basic " + Base64Codec.encode(username + ":" + password);

		} else if ("Digest".equalsIgnoreCase(authScheme)) {
			nonceCount++;
			String realm = challengeParams.get("realm");
			String nonce = challengeParams.get("nonce");
			String opaque = challengeParams.get("opaque");

			String a1 = username + ":" + realm + ":" + password;
			String a2 = method + ":" + path;

			String ha1 = md5Hex(a1);
			String algorithm = challengeParams.get("algorithm");
			if ("MD5-sess".equals(algorithm)) ha1 = md5Hex(ha1 + ":" + nonce + ":" + cnonce);

			String qop = challengeParams.get("qop") == null ? null : "auth"; // Always 'auth' when a qop is offered
			String ha2 = "auth-int".equals(qop) ? a2 + md5Hex("") : md5Hex(a2); // No body for requests

			String nc = formatNonceCount(nonceCount);
			String response = qop == null ?
			    md5Hex(ha1 + ":" + nonce + ":" + ha2) :
			    md5Hex(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2)
			;

			// Build header value
			authorization = new StringBuilder()
				.append("Digest ")
				.append("username=").append(StringUtils.quote(username)).append(",")
				.append("realm=").append(StringUtils.quote(realm)).append(",")
				.append("nonce=").append(StringUtils.quote(nonce)).append(",")
				.append("uri=").append(StringUtils.quote(path)).append(",")
				.append("MD5-sess".equals(algorithm) ? "algorithm=" + StringUtils.quote("MD5-sess") + "," : "")
				.append(
				    qop == null ? "" :
				    "qop=" + qop + "," +
				    "nc=" + nc + "," +
				    "cnonce=" + StringUtils.quote(cnonce) + ","
				)
				.append("response=").append(StringUtils.quote(response))
				.append(opaque == null ? "" : ",opaque=" + StringUtils.quote(opaque))
				.toString()
			;
		}

		return authorization;
	}

    /**
     * Sets the value of the client nonce.
     *
     * @param s string value
     */
	public void setCnonce(String s) {
		cnonce = s;
	}

    /**
     * Parses the given challenge string and stores parsed
     * initial parameter values.
     *
     * @param challenge challenge
     *
     * @return <code>true</code> if the challenge could be parsed; <code>false</code> otherwise
     */
	public boolean parseChallenge(String challenge) {
		boolean result = false;

		if (challenge != null) {
			int i = challenge.indexOf(' ');
			if (i >= 0) {
				authScheme = challenge.substring(0, i);

				int j = challenge.indexOf(';', i);
				String parameterSpecification = j < 0 ? challenge.substring(i + 1) : challenge.substring(i + 1, j);

				challengeParams = HttpUtil.parseParameters(parameterSpecification);
				result = true;
			}
		}

		return result;
	}

}
