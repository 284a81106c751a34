/*
 * Wraps android.util.Log under the single tag it shares with DriverApp and runs String.format on
 * each message first. Verbose calls log only in debug builds, and only when the tag is loggable at
 * that level. Debug calls log only when loggable, and info, warning and error calls always log.
 */
package com.briratro.reveal.driver;

import android.util.Log;

public class Logger {

    private static final String TAG = DriverApp.TAG;

    /**
     * Returns the format string unchanged when formatting throws, e.g. ("%d", "x") yields "%d"
     * instead of an exception; a null format stays null.
     */
    private static String formatButIgnoreFormattingException(String format, Object... args) {
        if (format != null) {
            try {
                format = String.format(format, args);
            } catch (Exception ex) {
                // do nothing
            }
        }

        return format;
    }
    public static void v(String format, Object... args) {
        // BuildConfig.DEBUG is false in this build, so verbose calls never log here.
        if (BuildConfig.DEBUG) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) Log.v(TAG, formatButIgnoreFormattingException(format, args));
        }
    }

    public static void v(String format, Throwable throwable, Object... args) {
        if (BuildConfig.DEBUG) {
            if (Log.isLoggable(TAG, Log.VERBOSE)) Log.v(TAG, formatButIgnoreFormattingException(format, args), throwable);
        }
    }

    public static void d(String format, Object... args) {
        // Formatting runs only after isLoggable passes, so disabled debug calls skip
        // String.format.
        if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, formatButIgnoreFormattingException(format, args));
    }

    public static void d(String format, Throwable throwable, Object... args) {
        if (Log.isLoggable(TAG, Log.DEBUG)) Log.d(TAG, formatButIgnoreFormattingException(format, args), throwable);
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, formatButIgnoreFormattingException(format, args));
    }

    public static void i(String format, Throwable throwable, Object... args) {
        Log.i(TAG, formatButIgnoreFormattingException(format, args), throwable);
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, formatButIgnoreFormattingException(format, args));
    }

    public static void w(String format, Throwable throwable, Object... args) {
        Log.w(TAG, formatButIgnoreFormattingException(format, args), throwable);
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, formatButIgnoreFormattingException(format, args));
    }

    public static void e(String format, Throwable throwable, Object... args) {
        Log.e(TAG, formatButIgnoreFormattingException(format, args), throwable);
    }
}
