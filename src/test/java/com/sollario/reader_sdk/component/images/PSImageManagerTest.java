/*
 * Loads PNG files written to the app's files directory through PSImageManager and Glide, on a
 * 320x470 mdpi screen. setUp resets Glide and puts a decoder first in its registry. That decoder
 * records each requested width and height and returns null, so Glide's own decoder still does the
 * work. The load helper polls the main looper until the listener reports exactly one result,
 * content or exception. The tests check the image shown, the downscaled sizes, the failure reasons
 * and fallback, and that a view already reused for another url is left alone.
 */
package com.sollario.reader_sdk.component.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.R;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.request.RequestOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The reader SDK loads image files into views through PSImageManager and Glide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class PSImageManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Glide decodes off the main thread, so the listener can add to this list while the test
     * thread is polling it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    // The sizes Glide was asked to decode to.
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Both outcomes go into events, so load can return either the content or the exception.
     */
    private final IContentManager.IContentListener<ByteContent> listener =
            new IContentManager.IContentListener<ByteContent>() {
                @Override
                public void deliverContent(ByteContent content) {
                    events.add(content);
                }

                @Override
                public void failed(ContentException e) {
                    events.add(e);
                }
            };

    @Before
    public void setUp() {
        // Resets the Glide singleton, so this test's prepended decoder does not stack on one from
        // an earlier test.
        Glide.tearDown();
        // Bytes that are no image have no size, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Prepending puts this decoder ahead of Glide's own ByteBuffer decoders. Since handles
        // always answers true, every decode passes through it and is recorded.
        Glide.get(app).getRegistry().prepend(ByteBuffer.class, Bitmap.class,
                new ResourceDecoder<ByteBuffer, Bitmap>() {
                    @Override
                    public boolean handles(ByteBuffer source, Options options) {
                        return true;
                    }

                    @Override
                    public Resource<Bitmap> decode(ByteBuffer source, int width, int height, Options options) {
                        asked.add(width + "x" + height);
                        return null; // Glide's own decoder decodes.
                    }
                });
    }

    @After
    public void tearDown() {
        // Leaves no Glide instance behind for later tests.
        Glide.tearDown();
    }

    @Test
    public void loadsAnImageFileIntoAnImageView() throws Exception {
        PSImageManager imageManager = new PSImageManager(app);
        ImageOptions options = new ImageOptions();
        // A fallback drawable is set so the failure case can check it by identity.
        options.fallbackDrawable = new ColorDrawable(Color.LTGRAY);
        ImageView imageView = new ImageView(app);
        String url = png("cover.png", 40, 30);

        ByteContent content = (ByteContent) load(imageManager, url, imageView, options);

        assertEquals(url, content.getUrl());
        // 40x30 already fits the screen, so the bitmap keeps its own width.
        assertEquals(40, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void sizesImagesToTheScreenAndReportsFailures() throws Exception {
        PSImageManager manager = new PSImageManager(app);
        ImageOptions options = new ImageOptions();
        options.fallbackDrawable = new ColorDrawable(Color.RED);

        // Wider than the 320x470 screen: screen width, aspect ratio kept. Taller: screen height.
        // Smaller: its own size.
        load(manager, png("wide.png", 800, 300), new ImageView(app), options);
        load(manager, png("tall.png", 300, 1000), new ImageView(app), options);
        ByteContent small = (ByteContent) load(manager, png("small.png", 100, 50), new ImageView(app), options);
        // The sizes are in load order, because each load waits for its callback before the next
        // one starts.
        assertEquals(Arrays.asList("320x120", "141x470", "100x50"), asked);

        File junk = new File(app.getFilesDir(), "junk.png");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("not an image".getBytes());
        }
        ImageView junkView = new ImageView(app);
        ContentException invalid = (ContentException) load(manager, junk.toURI().toString(), junkView, options);
        // Bytes that do not decode give INVALID_IMAGE, and no Glide target is left tagged on the
        // view.
        assertEquals(ContentException.Reason.INVALID_IMAGE, invalid.getReason());
        assertNull(junkView.getTag(R.id.glide_custom_view_target_tag));

        ImageView missingView = new ImageView(app);
        String missing = new File(app.getFilesDir(), "missing.png").toURI().toString();
        ContentException failure = (ContentException) load(manager, missing, missingView, options);
        assertEquals(ContentException.Reason.EXCEPTION, failure.getReason());
        // A file that does not exist gives EXCEPTION, and the view shows the very fallback
        // drawable from the options.
        assertSame(options.fallbackDrawable, missingView.getDrawable());

        // The view was reused for another url before these bytes arrived: Glide leaves it alone.
        ImageView reused = new ImageView(app);
        // The view's tag names a different url from small's, as if it had already been reused.
        reused.setTag("file:/other.png");
        // Delivers small's bytes straight through the inner listener, which is built for the
        // reused view and small's url.
        manager.new ImageContentListener(reused, listener, new RequestOptions(),
                options.fallbackDrawable, small.getUrl()).deliverContent(small);
        shadowOf(Looper.getMainLooper()).idle();
        // Glide never targeted the view, so it has no Glide tag and no drawable.
        assertNull(reused.getTag(R.id.glide_custom_view_target_tag));
        assertNull(reused.getDrawable());
    }

    private String png(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real PNG of the given size (quality 100), so Glide has actual image data to
            // decode.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns a file: URI string, the url form loadImage is given.
        return file.toURI().toString();
    }

    /** Loads url into iv and waits (bounded) for the one callback the listener gets. */
    private Object load(PSImageManager manager, String url, ImageView iv, ImageOptions options)
            throws InterruptedException {
        // Clears earlier results so the count below counts only this load.
        events.clear();
        manager.loadImage(url, iv, options, listener);
        // Waits at most 500 rounds of 10 ms (about five seconds). Each round runs the main looper,
        // because callbacks are posted there.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more run handles anything posted after the callback, such as setting the view's
        // drawable.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback is expected for each load.
        assertEquals(1, events.size());
        return events.get(0);
    }
}
