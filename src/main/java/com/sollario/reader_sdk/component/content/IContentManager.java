package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Fetches content by URL and hands it to a listener.
 */
public interface IContentManager {

    /**
     * Reads the bytes at url off the main thread; the listener is called on that thread.
     */
    void getContent(String url, IContentListener<ByteContent> listener);

    interface IContentListener<T> {
        void deliverContent(T content);

        void failed(ContentException e);
    }
}
