/*
 * Starts MainActivity through Robolectric and prints the channel names and platform view types it
 * registered. It then checks that the application object is the app's own Application class and
 * that both sets match exactly.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** Starts the app as Android does and prints what it registered. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityRegistersEveryPlugin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Printed so the actual registrations show in the test output even when the checks fail.
        System.out.println("Channels: " + activity.getMessenger().getChannels());
        System.out.println("View types: " + activity.getPlatformViewRegistry().getViewTypes());
        // Application here resolves to this package's own class, not android.app.Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        // Set equality, so a missing channel or an extra one both fail.
        assertEquals(new HashSet<>(Arrays.asList("WebChannel", "Reader", "IAP", "ArticleSDK", "ReaderView", "ViewPager", "Amember")),
                activity.getMessenger().getChannels());
        assertEquals(Collections.singleton("PageViewController"), activity.getPlatformViewRegistry().getViewTypes());
    }
}
