package com.sollario.reader_sdk.component.images;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.images.glide.GlideApp;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Receives raw image bytes, works out a display size from the screen size, then loads them into
 * the view with Glide on the UI handler.
 */
class PSImageManager$2 implements IContentManager.IContentListener<ByteContent> {

    final PSImageManager this$0;
    final ImageView iv;
    final IContentManager.IContentListener imageContentListener;
    final ImageOptions options;
    final RequestOptions ro;
    final Drawable fallbackDrawable;
    final String url;

    PSImageManager$2(PSImageManager manager, ImageView iv, IContentManager.IContentListener imageContentListener,
            ImageOptions options, RequestOptions ro, Drawable fallbackDrawable, String url) {
        this$0 = manager;
        this.iv = iv;
        this.imageContentListener = imageContentListener;
        this.options = options;
        this.ro = ro;
        this.fallbackDrawable = fallbackDrawable;
        this.url = url;
    }

    @Override
    public void deliverContent(ByteContent content) {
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
                // Bounds-only decode reads the dimensions without allocating pixels. Data that
                // cannot be decoded leaves outWidth and outHeight at -1.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(
                        bArray, 0, bArray.length, bounds);
                width = bounds.outWidth;
                height = bounds.outHeight;
                // Only images at least as wide or as tall as the screen are resized. The smaller
                // scale factor marks the limiting side, and the aspect ratio is kept. Example:
                // screen 1080x1920 with a 2160x2160 image gives factors 0.5 and 0.889, so the
                // result is 1080x1080.
                if ((width >= this$0.mScreenSize[0]) || (height >= this$0.mScreenSize[1])) {
                    final float scaleFactorHorizontal = ((float) this$0.mScreenSize[0] / width);
                    final float scaleFactorVertical = ((float) this$0.mScreenSize[1] / height);
                    if (scaleFactorHorizontal <= scaleFactorVertical) {
                        final double scale = (double) height / width;
                        width = this$0.mScreenSize[0];
                        height = (int) Math.round((width * scale));
                    } else {
                        final double scale = (double) width / height;
                        height = this$0.mScreenSize[1];
                        width = (int) Math.round((height * scale));
                    }
                }
                // Catches failed decodes (negative sizes) and sides that round down to zero.
                if ((width <= 0) || (height <= 0)) {
                    if (imageContentListener != null) {
                        imageContentListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE,
                                PSImageManager.TAG));
                    }
                    return;
                }
                // Stops silently, without notifying the listener, when checkTag rejects this view
                // and URL.
                if (!this$0.checkTag(iv, content.getUrl())) {
                    return;
                }
                final int fWidth = width;
                final int fHeight = height;
                // Glide's into() must run on the main thread, so the load is posted.
                this$0.mUiHandler.post(() -> {
                    try {
                        final PSImageManager$2$1 loadListener =
                                new PSImageManager$2$1(this, imageContentListener, options, content);
                        GlideApp.with(this$0.mApplication)
                                .setDefaultRequestOptions(this$0.mDefaultRequestOptions)
                                .applyDefaultRequestOptions(ro).asBitmap()
                                .addListener(loadListener).load(bArray)
                                .downsample(DownsampleStrategy.FIT_CENTER)
                                .override(fWidth, fHeight)
                                .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                                .into(iv);
                    } catch (Exception e) {
                        // Errors here are only printed. The listener is not told.
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure before posting is reported as UNKNOWN.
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
                // The view is touched only on the UI handler. The listener is still told
                // afterwards.
                this$0.mUiHandler.post(() -> iv.setImageDrawable(fallbackDrawable));
            }

            Log.e(PSImageManager.TAG, "Failed to load image: " + url);
            if (imageContentListener != null) {
                imageContentListener.failed(e);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
