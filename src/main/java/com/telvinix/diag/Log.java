/*
 * Static methods that forward each tag, message and, for the three-argument e, the throwable
 * unchanged to the android.util.Log method of the same level. The project logs through one place,
 * so changing this class changes all logging.
 */
package com.telvinix.diag;

/**
 * The project's log, written through android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
