/*
 * Forwards debug and error messages to the Android log only while ImageUtils.isDebuggable is true;
 * otherwise both calls do nothing.
 */
package net.garralin.scanviewer.Utils;

import android.util.Log;

public class DebugLog {

    public static void logDebug(String tag, String message) {
        if (ImageUtils.isDebuggable)
            Log.d(tag, message);
    }

    public static void logError(String tag, String message) {
        if (ImageUtils.isDebuggable)
            Log.e(tag, message);
    }
}
