package rtp;

/**
 * Media types.
 */
public final class MediaTypes {

    public static String audioType = "audio";
    public static String videoType = "video";
    public static String textType = "text";
    public static String applicationType = "application";

    /** Constructor is private since this class only groups constants. */
    private MediaTypes() {}

    /**
     * Extracts the main type of the given string.
     *
     * @param s string to parse
     *
     * @return the main type of the given string
     */
    public static String getMainType(String s) {
        int i = s.indexOf('/');
        return i < 0 ? s : s.substring(0, i);
    }

}
