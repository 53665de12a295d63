/*
 * String checks that accept null: null counts as empty, and two nulls count as equal.
 */
package net.util;

/**
 * Comprobaciones de cadenas que admiten null.
 */
public final class StringUtils {

  private StringUtils() {
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static boolean areStringsEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }
}
