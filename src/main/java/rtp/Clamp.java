package rtp;

public class Clamp {

  protected Clamp() {
    super();
  }

  /**
   * Clamps the value into the min-max inclusive range.
   *
   * @param min
   * @param max
   * @param value
   * @return the bounded value
   */
  public static double clampDouble(final double min, final double max, final double value) {
    return value < min ? min : (value > max ? max : value);
  }

  /**
   * Ensure the value is between 0 and 127
   *
   * @param v
   * @return the bounded value
   */
  public static int clamp7Bit(final int v) {
    return v < 0 ? 0 : (v > 127 ? 127 : v);
  }

  /**
   * @param v
   * @param max
   * @return the lowest value between v and max
   */
  public static int min(final int v, final int max) {
    return max > v ? v : max;
  }

  /**
   * @param first
   * @param last
   * @param v
   * @return v clamped to the first-last inclusive range
   */
  public static int clampRange(final int first, int last, int v) {
    return v < first ? first : (v > last ? last : v);
  }

  public static int clampByte(int v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
  }

  /**
   * @param min
   * @param max
   * @return the highest value between min and max
   */
  public static int max(final int min, final int max) {
    return max >= min ? max : min;
  }

  /**
   * Like clampRange, but the bounds may be given in either order.
   *
   * @param start
   * @param end
   * @param v
   * @return the median of the three values
   */
  public static int clampBetween(final int start, final int end, int v) {
    // Returns the median of the three values, whichever bound is larger; clampBetween(10, 0, 15)
    // gives 10.
    int result;
    if (v < start) {
      if (v > end) {
        result = v;
      } else {
        result = start > end ? end : start;
      }
    } else {
      result = start > end ? start : (v > end ? end : v);
    }
    return result;
  }

  public static byte toByte(int v) {
    // The clamped value is cast to a signed byte, so 200 becomes -56; only 0 to 127 keep their
    // value.
    return (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
  }

  /**
   * @param v
   * @param max
   * @return 0 if max is negative, else the lowest value between v and max
   */
  public static int clampLow(final int v, final int max) {
    // clampLow(5, -1) gives 0, not -1.
    return max < 0 ? 0 : (max > v ? v : max);
  }

  public static int clamp12Bit(int v) {
    // Range of a signed 12-bit value.
    return v < -2048 ? -2048 : (v > 2047 ? 2047 : v);
  }

  /**
   * @param v
   * @param max
   * @return the median of v, max and zero
   */
  public static int clampZero(final int v, final int max) {
    // clampZero(-5, 10) gives 0; clampZero(7, 3) gives 3.
    return v < max ? (v > 0 ? v : (max > 0 ? 0 : max)) : (max > 0 ? max : (v > 0 ? 0 : v));
  }

}
