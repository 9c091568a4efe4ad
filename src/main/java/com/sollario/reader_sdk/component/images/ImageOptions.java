package com.sollario.reader_sdk.component.images;

import android.graphics.drawable.Drawable;

/**
 * Options for one image load.
 */
public class ImageOptions {
    // Shown when the image bytes cannot be read; may be null.
    public Drawable fallbackDrawable;
}
