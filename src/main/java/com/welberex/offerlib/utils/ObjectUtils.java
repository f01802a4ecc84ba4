package com.welberex.offerlib.utils;

public final class ObjectUtils {
  private ObjectUtils() {
    throw new UnsupportedOperationException("Unable to create instance of utility class");
  }

  /**
   * Throws IllegalStateException with the message when the condition does not hold.
   */
  public static void check(final boolean condition, final String message) {
    // The caller builds the message even when the condition holds, because Java evaluates
    // arguments eagerly.
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }
}
