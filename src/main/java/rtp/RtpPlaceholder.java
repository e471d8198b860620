/*
 * Declares an empty class with no fields or methods.
 */
package rtp;

public class RtpPlaceholder {

}
