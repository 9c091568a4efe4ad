/*
 * Pairs a URL with the bytes read from it. PSImageManager compares this URL with the view's tag
 * before it shows the image.
 */
package com.sollario.reader_sdk.component.object.content;

/**
 * The raw bytes read from a URL.
 */
public class ByteContent {
    private final String url;
    private final byte[] content;

    public ByteContent(String url, byte[] content) {
        this.url = url;
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getContent() {
        return content;
    }
}
