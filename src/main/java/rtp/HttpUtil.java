package rtp;

import java.util.Map;

/**
 * HTTP utilities.
 */
public class HttpUtil {

    /** Array of bytes representing the HTTP header separator character sequence */
    public static final byte[] HEADER_SEPARATOR = new byte[] { ':', ' ' };

    /** Array of bytes with zero length */
    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Parses the string representation of an integer number with the given
     * default value.
     *
     * @param value the string to parse
     * @param defaultValue default value
     *
     * @return integer value
     */
    protected static final int parseIntOrDefault(String value, int defaultValue) {
        return NumberParser.parseInt(value, defaultValue);
    }

    /**
     * Parses the first element of the given array as an integer number.
     * Returns the default value if the array is null or empty.
     *
     * @param value strings to parse
     * @param defaultValue default value
     *
     * @return an integer parsed or the default value
     */
    protected static final int parseFirstIntOrDefault(String[] value, int defaultValue) {
        return value == null || value.length == 0 ? defaultValue : parseIntOrDefault(value[0], defaultValue);
    }

    /**
     * Constructs a textual representation of an HTTP header.
     *
     * @param statusLine first header line -- typically either the request or the status line
     * @param status status number
     * @param statusDescription status description
     * @param headerMap the existing header map
     * @param <T> keys type
     *
     * @return a textual representation of an HTTP header
     */
    public static <T> String toHttpString(String statusLine, String status, String statusDescription, Map<T, String> headerMap) {
        StringBuilder headers = new StringBuilder(512);
        headers.append(statusLine).append(" ").append(status).append(" ").append(statusDescription).append("\r\n");

        for (Map.Entry<T, String> entry : headerMap.entrySet()) {
            headers.append(entry.getKey().toString()).append(": ").append(entry.getValue()).append("\r\n");
        }

        return headers.toString();
    }

    /**
     * Get first value from multi-valued map
     *
     * @param httpHeaders HTTP headers from where to get the values from
     * @param httpHeader HTTP header to get the value
     * @param <T> keys type
     *
     * @return First value or null if none is found
     */
    public static <T> String getFirstValue(final Map<T, String[]> httpHeaders, T httpHeader) {
        String result = null;
        if(httpHeader != null) {
            String[] values = httpHeaders.get(httpHeader);
            if (values != null) result = values.length == 0 ? null : values[0];
        }
        return result;
    }

    public static boolean isConnectionClose(String headerValue) {
        return "close".equalsIgnoreCase(headerValue);
    }

    /**
     * Constructs a textual representation of an HTTP header.
     *
     * @param statusLine first header line -- typically either the request or the status line
     * @param status status number
     * @param statusDescription status description
     * @param headerMap the existing header map representing all the header lines
     * @param <T> keys type
     *
     * @return a textual representation of an HTTP header
     */
    public static <T> String toHttpStringMulti(String statusLine, String status, String statusDescription, Map<T, String[]> headerMap) {
        StringBuilder headers = new StringBuilder(512);
        headers.append(statusLine).append(" ").append(status).append(" ").append(statusDescription).append("\r\n");

        for (Map.Entry<T,String[]> entry : headerMap.entrySet()) {
            String key = entry.getKey().toString();
            for (String headerLine : entry.getValue())
                headers.append(key).append(": ").append(headerLine).append("\r\n");
        }

        return headers.toString();
    }

    /**
     * Sets the given value for the given key, appending it to the
     * previous values when it is not among them.
     *
     * @param headerMap header map
     * @param httpHeader header key
     * @param value value to append
     */
    public static <T> void addValue(final Map<T,String[]> headerMap, T httpHeader, final String value) {
        final String[] oldValue = headerMap.put(httpHeader, new String[]{value});
        if (oldValue != null && ArrayUtils.indexOf(oldValue, value) < 0) { // The value is not among the previous ones
            headerMap.put(httpHeader, ArrayUtils.append(new String[oldValue.length + 1], oldValue, value));
        } else if (oldValue != null) { // The value is already present, keep the previous ones
            headerMap.put(httpHeader, oldValue);
        }
    }

    /**
     * Parses the given string and returns a resulting map.
     *
     * @param s string to parse
     *
     * @return resulting map containing the parsed parameters
     */
    public static Map<String, String> parseParameters(final String s) {
        Map<String, String> params = new ArrayMap<String, String>();
        int length = s.length();

        boolean insideValue = false;
        int parseStart = 0;
        for (int i = 0; i < length; i++)  {
            switch (s.charAt(i))  {
                case '"':
                    insideValue = !insideValue;  // Begin/end of parsed value
                    break;

                case ',':
                    if (!insideValue) {
                        int i0 = s.indexOf('=', parseStart);
                        if (i0 < 0 || i0 > i) params.put(s.substring(parseStart, i), null);
                        else params.put(s.substring(parseStart, i0).trim(), StringUtils.unquote(s.substring(i0 + 1, i).trim()));
                        parseStart = i + 1;
                    }
                    break;
            }
        }

        int i0 = s.indexOf('=', parseStart);
        if (i0 < 0) params.put(s.substring(parseStart), null);
        else params.put(s.substring(parseStart, i0).trim(), StringUtils.unquote(s.substring(i0 + 1).trim()));

        return params;
    }

}
