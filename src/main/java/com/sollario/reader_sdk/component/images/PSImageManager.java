package com.sollario.reader_sdk.component.images;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.sollario.reader_sdk.component.content.ContentManager;
import com.sollario.reader_sdk.component.content.IContentManager;

/**
 * Loads images by URL into image views: the content manager fetches the bytes off the main thread
 * and PSImageManager$2 hands them to Glide, sized to fit the screen.
 */
public class PSImageManager {
    final static String TAG = "PS_" + PSImageManager.class.getSimpleName();

    final Application mApplication;
    // Screen width and height in pixels.
    final int[] mScreenSize;
    final Handler mUiHandler = new Handler(Looper.getMainLooper());
    final RequestOptions mDefaultRequestOptions = new RequestOptions();
    private final IContentManager mContentManager = new ContentManager();

    public PSImageManager(Application application) {
        mApplication = application;
        final DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        mScreenSize = new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Loads the image at url into iv. The listener, if any, gets the content once Glide has loaded
     * the bitmap, or the failure.
     */
    public void loadImage(String url, ImageView iv, ImageOptions options,
            IContentManager.IContentListener listener) {
        // The tag marks the URL the view currently waits for, so a reused view is left alone.
        iv.setTag(url);
        final RequestOptions ro = new RequestOptions().error(options.fallbackDrawable);
        mContentManager.getContent(url,
                new PSImageManager$2(this, iv, listener, options, ro, options.fallbackDrawable, url));
    }

    boolean checkTag(ImageView iv, String url) {
        return url != null && url.equals(iv.getTag());
    }
}
