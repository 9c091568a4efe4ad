/*
 * Fetches the bytes at a URL on one background thread and hands either the bytes or the failure to
 * the caller's listener on that same thread. Requests run one at a time, in the order they were
 * submitted, so a slow read holds up the ones queued after it.
 */
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads content through java.net.URL (file: and http: alike) on a single background thread.
 */
public class ContentManager implements IContentManager {
    private final static String TAG = "PS_" + ContentManager.class.getSimpleName();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void getContent(String url, IContentListener<ByteContent> listener) {
        mExecutor.execute(() -> {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the stream to its end in 8 KB chunks held in memory; try-with-resources closes
            // the stream even when a read fails.
            try (InputStream in = new URL(url).openStream()) {
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
                return;
            }
            listener.deliverContent(new ByteContent(url, out.toByteArray()));
        });
    }
}
