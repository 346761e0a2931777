/*
 * Wraps android.util.Log. Each method appends "-" to the message. It catches any OutOfMemoryError
 * raised while building or logging the text and logs that error under this class's name instead.
 * logLong splits long text into 2000-character pieces so each one fits in a single log entry.
 * logResponce uses logLong at info level, and logRequest logs at info level; both use fixed tags.
 */
package com.ab.dictionaries.utils;

import android.util.Log;

public final class L {
    public static final boolean DEBUG_MODE = true;
    private static final String REQUEST = "request";
    private static final String RESPONCE = "responce";

    public static void log(String tag, Object message) {
        try {
            Log.e(tag, message + "-");
        } catch (OutOfMemoryError e) {
            Log.e(L.class.getName(), e.getMessage(), e);

        }
    }

    public static void logE(String tag, Object message, Throwable th) {
        try {
            Log.e(tag, message + "-", th);
        } catch (OutOfMemoryError e) {
            Log.e(L.class.getName(), e.getMessage(), e);
        }
    }

    /**
     * Logs under an empty tag, using the exception's own message.
     */
    public static void logE(Exception e) {
        try {
            Log.e("", e.getMessage() + "-", e);
        } catch (OutOfMemoryError eOut) {
            Log.e(L.class.getName(), eOut.getMessage(), eOut);
        }
    }

    public static void logRequest(Object message) {
        try {
            Log.i(REQUEST, message + "-");
        } catch (OutOfMemoryError e) {
            Log.e(L.class.getName(), e.getMessage(), e);
        }
    }

    public static void logResponce(Object message) {
        logLong(RESPONCE, message, Logmode.I);
    }

    private enum Logmode {
        E,
        I
    }

    public static void logLong(Object tag, Object message) {
        logLong(tag, message, Logmode.E);
    }

    /**
     * The loop runs i from 0 through length/2000 inclusive. A 4500-character text logs [0,2000),
     * [2000,4000) and [4000,4500). A text of exactly 4000 characters gets a third, empty piece,
     * logged as just "-".
     */
    public static void logLong(Object tag, Object message, Logmode log) {
        try {
            String text = message + "";
            int i = 0;
            while (i <= text.length() / 2000) {
                int end = (i + 1) * 2000;
                if (end > text.length()) {
                    end = text.length();
                }
                switch (log) {
                    case I:
                        Log.i(tag.toString(), text.substring(i * 2000, end) + "-");
                        break;
                    default:
                        Log.e(tag.toString(), text.substring(i * 2000, end) + "-");
                        break;
                }
                i++;
            }
        } catch (OutOfMemoryError e) {
            Log.e(L.class.getName(), e.getMessage(), e);
        }
    }
}
