/*
 * Loads remote images into ImageView objects in two stages. loadImage tags the view with the URL
 * and asks the content manager for the bytes. ImageContentListener then runs on the content
 * manager's thread: it reads only the image bounds, scales them to fit the screen size taken at
 * construction, and posts a Glide load to the main thread through mUiHandler. The view's tag links
 * the two stages, and a result whose URL no longer matches the tag is dropped. Failures reach the
 * caller's listener as a ContentException, and failed() also posts the fallback drawable.
 */
package com.sollario.reader_sdk.component.images;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sollario.reader_sdk.component.content.ContentManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.images.glide.GlideApp;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Loads images by URL into image views: the content manager fetches the bytes off the main thread
 * and ImageContentListener hands them to Glide, sized to fit the screen.
 */
public class PSImageManager {
    /**
     * Used both as the log tag and as the source of every ContentException raised in this file.
     */
    final static String TAG = "PS_" + PSImageManager.class.getSimpleName();

    /**
     * Glide requests are started with the application, so they are not bound to any activity's
     * lifecycle.
     */
    final Application mApplication;
    // Screen width and height in pixels.
    final int[] mScreenSize;
    /**
     * Content arrives off the main thread, so every view and Glide call is posted through this
     * handler.
     */
    final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set as each request's defaults before the per-load options in ro are applied on top.
     */
    final RequestOptions mDefaultRequestOptions = new RequestOptions();
    private final IContentManager mContentManager = new ContentManager();

    public PSImageManager(Application application) {
        mApplication = application;
        // The size is read once, so a later rotation or resize does not change the fitting bounds.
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
        // Glide shows the fallback as its error drawable if the bitmap load itself fails.
        final RequestOptions ro = new RequestOptions().error(options.fallbackDrawable);
        mContentManager.getContent(url,
                new ImageContentListener(iv, listener, ro, options.fallbackDrawable, url));
    }

    /**
     * A null URL never matches, and a view rebound to another URL since loadImage returns false.
     */
    boolean checkTag(ImageView iv, String url) {
        return url != null && url.equals(iv.getTag());
    }

    /**
     * One instance per loadImage call, holding everything the background callback needs to finish
     * that load.
     */
    class ImageContentListener implements IContentManager.IContentListener<ByteContent> {

        final ImageView iv;
        /**
         * Raw-typed and possibly null; every use below checks it first.
         */
        final IContentManager.IContentListener imageContentListener;
        final RequestOptions ro;
        final Drawable fallbackDrawable;
        final String url;

        ImageContentListener(ImageView iv, IContentManager.IContentListener imageContentListener,
                RequestOptions ro, Drawable fallbackDrawable, String url) {
            this.iv = iv;
            this.imageContentListener = imageContentListener;
            this.ro = ro;
            this.fallbackDrawable = fallbackDrawable;
            this.url = url;
        }

        @Override
        public void deliverContent(ByteContent content) {
            // A null content is dropped: no fallback is shown and no listener is called.
            if (content != null) {
                try {
                    final byte[] bArray = content.getContent();
                    if (bArray == null) {
                        // Null bytes fail like unreadable content: the fallback is shown and the
                        // listener is told.
                        failed(new ContentException(ContentException.Reason.INVALID_IMAGE, PSImageManager.TAG));
                        return;
                    }
                    int width;
                    int height;
                    final BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // Only the header is parsed and no bitmap is allocated; if the bytes cannot be
                    // decoded, BitmapFactory leaves outWidth and outHeight at -1.
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(
                            bArray, 0, bArray.length, bounds);
                    width = bounds.outWidth;
                    height = bounds.outHeight;
                    // Images smaller than the screen on both sides keep their own size. Example on
                    // a 1080x1920 screen: 2160x1440 gives factors 0.5 and 1.33, so width becomes
                    // 1080 and height becomes round(1080 × 1440/2160) = 720.
                    if ((width >= mScreenSize[0]) || (height >= mScreenSize[1])) {
                        final float scaleFactorHorizontal = ((float) mScreenSize[0] / width);
                        final float scaleFactorVertical = ((float) mScreenSize[1] / height);
                        if (scaleFactorHorizontal <= scaleFactorVertical) {
                            final double scale = (double) height / width;
                            width = mScreenSize[0];
                            height = (int) Math.round((width * scale));
                        } else {
                            // Taller images fit the height instead: 1000x3840 gives factors 1.08
                            // and 0.5, so height becomes 1920 and width becomes round(1920 ×
                            // 1000/3840) = 500.
                            final double scale = (double) width / height;
                            height = mScreenSize[1];
                            width = (int) Math.round((height * scale));
                        }
                    }
                    // Catches undecodable bytes (-1 sizes). This path calls the caller's listener
                    // directly rather than failed(), so no fallback is posted and nothing is
                    // logged.
                    if ((width <= 0) || (height <= 0)) {
                        if (imageContentListener != null) {
                            imageContentListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE,
                                    PSImageManager.TAG));
                        }
                        return;
                    }
                    // Checks the content's own URL against the tag; a view reused for another
                    // image in the meantime gets no load and no callback.
                    if (!checkTag(iv, content.getUrl())) {
                        return;
                    }
                    final int fWidth = width;
                    final int fHeight = height;
                    // Glide's into(view) must run on the main thread.
                    mUiHandler.post(() -> {
                        try {
                            final GlideLoadListener loadListener = new GlideLoadListener(content);
                            // The bitmap is decoded at the size computed above, fit-centered, and
                            // faded in.
                            GlideApp.with(mApplication)
                                    .setDefaultRequestOptions(mDefaultRequestOptions)
                                    .applyDefaultRequestOptions(ro).asBitmap()
                                    .addListener(loadListener).load(bArray)
                                    .downsample(DownsampleStrategy.FIT_CENTER)
                                    .override(fWidth, fHeight)
                                    .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                                    .into(iv);
                        } catch (Exception e) {
                            // An exception here is only printed; the caller's listener is not
                            // told.
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors before the post reach the caller as UNKNOWN, without the fallback
                    // drawable.
                    if (imageContentListener != null) {
                        imageContentListener.failed(new ContentException(ContentException.Reason.UNKNOWN,
                                PSImageManager.TAG));
                    }
                }
            }
        }

        @Override
        public void failed(ContentException e) {
            try {
                if (fallbackDrawable != null) {
                    // Posted because failed() can run on the content manager's thread.
                    mUiHandler.post(() -> iv.setImageDrawable(fallbackDrawable));
                }

                Log.e(PSImageManager.TAG, "Failed to load image: " + url);
                if (imageContentListener != null) {
                    imageContentListener.failed(e);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Tells the caller's listener how Glide's load went. Both callbacks return false, so Glide still
         * sets the bitmap (or the error drawable) on the view.
         */
        class GlideLoadListener implements RequestListener<Bitmap> {

            final ByteContent content;

            GlideLoadListener(ByteContent content) {
                this.content = content;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                    boolean isFirstResource) {
                if (imageContentListener != null) {
                    imageContentListener.failed(new ContentException(ContentException.Reason.EXCEPTION,
                            PSImageManager.TAG, e));
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                    DataSource dataSource, boolean isFirstResource) {
                if (imageContentListener != null) {
                    // The caller receives the original ByteContent, not the decoded bitmap.
                    imageContentListener.deliverContent(content);
                }
                return false;
            }
        }
    }
}
