package com.sollario.reader_sdk.component.images;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Tells the caller's listener how Glide's load went. Both callbacks return false, so Glide still
 * sets the bitmap (or the error drawable) on the view.
 */
class PSImageManager$2$1 implements RequestListener<Bitmap> {

    final PSImageManager$2 this$1;
    final IContentManager.IContentListener imageContentListener;
    final ImageOptions options;
    final ByteContent content;

    PSImageManager$2$1(PSImageManager$2 contentListener, IContentManager.IContentListener imageContentListener,
            ImageOptions options, ByteContent content) {
        this$1 = contentListener;
        this.imageContentListener = imageContentListener;
        this.options = options;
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
            imageContentListener.deliverContent(content);
        }
        return false;
    }
}
