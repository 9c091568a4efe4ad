package com.sollario.reader_sdk;

import android.app.Activity;

/**
 * Process-wide access to the reader.
 */
public class ReaderManager {

    private static ReaderManager INSTANCE = null;

    private ReaderManager() {}

    public static synchronized ReaderManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReaderManager();
        }
        return INSTANCE;
    }

    /**
     * Closes the given reader screen.
     */
    public void killReader(Activity activity) {
        activity.finish();
    }
}
