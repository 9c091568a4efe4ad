/*
 * Builds the "PageViewController" platform view through the activity's registry, passing two
 * articles, the fonts and a start index as strings. It then checks the pager's position, its
 * pages' HTML, and the "pageIndex" message sent on "WebChannel" when the page changes. The
 * article, FONTS, filled, html and idle helpers come from ArticleScreenTest.
 */
package com.sollario.feedapp;

import static com.sollario.feedapp.ArticleScreenTest.*;
import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The article pager that the Dart side embeds as the "PageViewController" platform view. */
@RunWith(RobolectricTestRunner.class)
public class PageViewControllerTest {

    @Test
    public void createdViewShowsFilledArticlesFromIndexAndReportsPageChanges() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> sent = new ArrayList<>();
        // Records each message the app sends to Dart as the method name and its arguments in one
        // string.
        activity.getMessenger().setDartHandler("WebChannel", (call, result) -> sent.add(call.method + " " + call.arguments));
        Map<String, String> args = new HashMap<>();
        // The articles go in as JSON array text, and the index as the string "1".
        args.put("articles", new JSONArray(Arrays.asList(article(0), article(1))).toString());
        args.put("fonts", FONTS);
        args.put("index", "1");

        // Creates the view as the Dart side would, with view id 1, and casts it to the ViewPager
        // the factory returns.
        ViewPager pager = (ViewPager) activity.getPlatformViewRegistry().createView("PageViewController", activity, 1, args).getView();
        activity.setContentView(pager);
        // Lets the pager lay out and build its pages before the checks run.
        idle();

        assertEquals(1, pager.getCurrentItem());
        // Starting on page 1 still builds page 0, so both pages exist as children.
        assertEquals(2, pager.getChildCount());
        assertEquals(filled(0, "1", ""), html(pager, 0));
        assertEquals(filled(1, "1", ""), html(pager, 1));
        // The pages keep their places when the pager is told its data changed.
        pager.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals(2, pager.getChildCount());
        pager.setCurrentItem(0);
        // Only the move to page 0 is reported: the start index and the data refresh send nothing,
        // and the index arrives as a map.
        assertEquals(Collections.singletonList("pageIndex {index=0}"), sent);
    }
}
