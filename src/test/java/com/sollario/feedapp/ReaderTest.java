/*
 * Calls "openReader" on the "Reader" channel from MainActivity, follows the intent it starts into
 * the plain or popups reader activity, and drives that reader with its next button.
 * MeteringSingleton's map is read live, so it shows each page that gets counted against
 * maxPageCount, and whether the reader finishes once the limit is reached. Closing destroys the
 * reader and takes the arguments of the last Dart call, which must be closeReader. UserMetering's
 * static flag is reset in setUp because one test sets it.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.activities.FlutterReaderContainerActivity;
import com.sollario.feedapp.metering.MeteringSingleton;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;
import com.sollario.reader_sdk.fragment.ReaderFragment;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The "Reader" channel: opening an edition from MainActivity and metering its pages. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private MainActivity main;
    private final List<MethodCall> dart = new ArrayList<>();
    private ActivityController<? extends PSReaderContainerActivity> reader;

    @Before
    public void setUp() {
        // One test sets this static flag to true, so it is reset before every test.
        UserMetering.setMyMeteringBoolean(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Records each call the app makes to Dart. No result is ever given.
        main.getMessenger().setDartHandler("Reader", (call, result) -> dart.add(call));
    }

    /** Dart's openReader for edition g1; starts the reader it opens and returns the metering map. */
    private Map<String, String> open(boolean popups, boolean enabled, int max, String meteringMap) {
        Map<String, Object> args = new HashMap<>();
        args.put("editionGuid", "g1");
        args.put("pages", Arrays.asList("1", "2 & 3", "4 & 5"));
        args.put("popups", popups);
        args.put("hasMetering", true);
        args.put("meteringEnabled", enabled);
        args.put("maxPageCount", max);
        args.put("meteringMap", meteringMap);
        // The answer stays "none" unless the channel replies.
        Object[] answer = {"none"};
        main.getMessenger().callPlatform("Reader", "openReader", args, new MethodChannel.Result() {
            @Override public void success(Object result) { answer[0] = result; }
            @Override public void error(String code, String message, Object details) { answer[0] = code; }
            @Override public void notImplemented() { answer[0] = "notImplemented"; }
        });
        // openReader has already replied with a null success by the time callPlatform returns,
        // without the looper being run.
        assertNull(answer[0]);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The popups flag chooses which reader activity is expected, and the started intent must
        // name that class.
        Class<? extends PSReaderContainerActivity> type = popups
                ? FlutterPopupsReaderContainerActivity.class : FlutterReaderContainerActivity.class;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the reader from the same intent, so it gets the extras openReader put there.
        reader = Robolectric.buildActivity(type, intent).setup();
        // Returns the singleton's own map object, so assertions made after turn() see its later
        // changes.
        return MeteringSingleton.getInstance().getMeteringHashMap();
    }

    /** Presses the reader fragment's next button. */
    private void turn() {
        ((ReaderFragment) reader.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).mNextButton.performClick();
    }

    /** Destroys the reader and returns what it sent with closeReader, the last call Dart got. */
    private Object close() {
        // Taking the reader down through its lifecycle is what sends closeReader. The list must
        // not be empty, or get throws.
        reader.pause().stop().destroy();
        MethodCall last = dart.get(dart.size() - 1);
        assertEquals("closeReader", last.method);
        return last.arguments;
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private List<String> methods() {
        List<String> methods = new ArrayList<>();
        for (MethodCall call : dart) {
            methods.add(call.method);
        }
        return methods;
    }

    @Test
    public void openReaderMetersPagesUntilTheLimitThenClosesTheReader() {
        Map<String, String> metering = open(false, false, 2, null);
        // With metering not enabled and a limit of 2, opening counts the first page as one g1
        // entry, and meteringBool is "false".
        assertEquals(map("g11", "g1", "meteringBool", "false"), metering);
        // Opening the reader sends one pageChanged.
        assertEquals(Arrays.asList("pageChanged"), methods());
        assertFalse(reader.get().isFinishing());

        turn();
        // The second page reaches the limit of 2: the map gains a second g1 key and lastPage "3",
        // meteringBool turns "true", and the reader finishes.
        assertEquals(map("g11", "g1", "g12", "g1", "lastPage", "3", "meteringBool", "true"), metering);
        assertTrue(reader.get().isFinishing());
        // A reader stopped by the limit closes with null arguments.
        assertNull(close());
    }

    @Test
    public void popupsReaderMetersTheSameWayAndMeteringEnabledChecksNoPage() {
        Map<String, String> metering = open(true, false, 2, null);
        turn();
        // The popups reader gives the same map and finishes the same way.
        assertEquals(map("g11", "g1", "g12", "g1", "lastPage", "3", "meteringBool", "true"), metering);
        assertTrue(reader.get().isFinishing());
        assertNull(close());

        // Access granted: a limit of 0 would stop page 1 if any page were checked.
        for (boolean popups : new boolean[] {false, true}) {
            // Clearing the calls lets methods() show only this round's calls.
            dart.clear();
            metering = open(popups, true, 0, null);
            turn();
            // With metering enabled nothing is written to the map, and the reader stays open even
            // with a limit of 0.
            assertTrue(metering.isEmpty());
            assertFalse(reader.get().isFinishing());
            UserMetering.setMyMeteringBoolean(true);
            // Even with the flag set to true just before, closeReader carries only meteringBool
            // "false". Two pageChanged calls (open and turn) come before it.
            assertEquals(map("meteringBool", "false"), close());
            assertEquals(Arrays.asList("pageChanged", "pageChanged", "closeReader"), methods());
        }
    }

    @Test
    public void meteringMapFromDartIsTakenBackIn() {
        // No map yet: "" starts a fresh one, as null does.
        assertEquals(map("g11", "g1", "meteringBool", "false"), open(false, false, 2, ""));
        // Dart's text of an empty map.
        assertEquals(map("g11", "g1", "meteringBool", "false"), open(false, false, 2, "{}"));

        // Edition g1 has used both its pages (1 and 3); edition h2's pages don't count for g1.
        Map<String, String> metering = open(false, false, 2, "{g11: g1, g13: g1, h21: h2, meteringBool: false}");
        // The reader is still open right after opening, although g1 already has two entries.
        assertFalse(reader.get().isFinishing());

        turn();
        // After one turn the earlier keys, including h2's, are kept; lastPage is "2", meteringBool
        // turns "true", and the reader finishes.
        assertEquals(map("g11", "g1", "g13", "g1", "h21", "h2", "lastPage", "2", "meteringBool", "true"),
                metering);
        assertTrue(reader.get().isFinishing());
    }
}
