/*
 * Holds the static debug flag the reader checks, plus a toast helper; displayToast without a
 * length uses Toast.LENGTH_SHORT. Toast.makeText needs a thread with a Looper, such as the main
 * thread.
 */
package com.sollario.reader_sdk.util;

import android.content.Context;
import android.widget.Toast;

public class PSUtils {

    /**
     * Turns on the reader's debug messages (see BaseFragment.onContentException).
     */
    public static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static void displayToast(Context context, String message) {
        displayToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void displayToast(Context context, String message, int length) {
        Toast.makeText(context, message, length).show();
    }
}
