/*
 * Static helpers that parse text into numbers and return the caller's default when parsing throws,
 * as it does for null or malformed input.
 */
package rtp;

public final class NumberParser {
  private NumberParser() {
  }

  public static double parseDouble(final String str, double defValue) {
    try {
      defValue = Double.parseDouble(str);
    } catch (Exception e) {
    }
    return defValue;
  }

  public static int parseInt(final String str, int defValue) {
    try {
      // Parsing goes through long and then narrows to int, keeping the low 32 bits: "4294967297"
      // yields 1.
      defValue = (int) Long.parseLong(str, 10);
    } catch (Exception e) {
    }
    return defValue;
  }

  public static int parseHex(final String str, int defValue) {
    try {
      // Hex parsing narrows the same way: "ffffffff" parses to 4294967295 and becomes -1.
      defValue = (int) Long.parseLong(str, 16);
    } catch (Exception e) {
    }
    return defValue;
  }
}
