/*
 * Drives MainActivity under Robolectric the way Dart would. Fake Dart handlers on "WebChannel" and
 * "ArticleSDK" record each call they get in sent. The tests call platform methods through the
 * messenger, then build whichever activity MainActivity was asked to start. Helpers build article
 * HTML with template placeholders, build the expected filled HTML, and read each pager page's
 * loaded HTML through shadows. The tests cover paging and its Dart calls, the bookmark, share and
 * text-size toolbar, the page browser sheet, link handling and metering marks.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The in-app browser and the article screen, opened from MainActivity as the Dart side does. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {
    /**
     * Every message the fake Dart side receives, plus each reply to the test's own calls, as one
     * string each in arrival order.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Only successes are recorded; an error or notImplemented leaves sent unchanged.
     */
    private final MethodChannel.Result reply = new MethodChannel.Result() {
        @Override public void success(Object result) { sent.add("reply " + result); }
        @Override public void error(String code, String message, Object details) { }
        @Override public void notImplemented() { }
    };
    private MainActivity main;
    private ActivityController<WebViewFull> controller;

    // A new MainActivity re-registers the static plugin channels; openArticles replaces the holder's data.
    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String channel : new String[] {"WebChannel", "ArticleSDK"}) {
            // Each handler logs channel, method and arguments; the arguments print through
            // toString, so a map shows as {index=2}.
            main.getMessenger().setDartHandler(channel, (call, result) -> {
                sent.add(channel + " " + call.method + " " + call.arguments);
                // Only the article at index 1 is bookmarked.
                result.success(call.method.equals("isBookmarked") ? "1".equals(call.arguments) : null);
            });
        }
    }

    /**
     * Article HTML with the placeholders the screen fills in: {{{Fonts}}}, the StyleFontNName
     * names, {{{fontMultiplier}}} and {{{User.MeteringExceded}}}. The number i sets the text, so
     * that each page differs.
     */
    static String article(int i) {
        return "<style>{{{Fonts}}}h1{font:StyleFont1Name}p{font:StyleFont4Name}i{font:StyleFont5Name}b{font:StyleFont9Name}"
                + "u{font:StyleFont10Name}body{zoom:{{{fontMultiplier}}}}</style><p class='{{{User.MeteringExceded}}}'>A" + i + "</p>";
    }

    static String filled(int i, String multiplier, String metering) {
        String html = "<style>";
        // The names must match the screen's order and repeats exactly, because each test compares
        // the whole string.
        for (String font : new String[] {"georgiaregular", "opensans", "lato", "robotoslab", "arial", "opensans", "opensans"}) {
            html += "@font-face {font-family: '" + font + "';src: url('font/" + font + ".ttf')} ";
        }
        return html + "h1{font:georgiaregular}p{font:opensans}i{font:lato}b{font:robotoslab}u{font:arial}body{zoom:" + multiplier
                + "}</style><p class='" + metering + "'>A" + i + "</p>";
    }

    /**
     * Fonts argument as JSON with single quotes, which org.json accepts. filled expects Georgia,
     * Open-Sans, Lato, Roboto-Slab and Arial to become georgiaregular, opensans, lato, robotoslab
     * and arial.
     */
    static final String FONTS = "{'headline':{'name':'Georgia'},'body':{'name':'Open-Sans'},'author':{'name':'Lato'},"
            + "'subheadline':{'name':'Roboto-Slab'},'imagecaption':{'name':'Arial'}}";

    /**
     * Takes page i's WebView from the adapter's container list.
     */
    static WebView page(ViewPager pager, int i) {
        return ((MyPagerAdapter) pager.getAdapter()).getContainers().get(i);
    }

    /**
     * The HTML string last passed to loadDataWithBaseURL on that page.
     */
    static String html(ViewPager pager, int i) {
        return shadowOf(page(pager, i)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Sends openArticles with three articles starting at index 1, multiplier 1.5, access levels
     * metered, free, metered, a metering count of 0 out of 10, and the user logged out. The extra
     * arguments are name and value pairs put after these defaults, so a repeated name such as
     * startMeteringCount overrides its default.
     */
    private WebViewFull open(String... extra) {
        String articles = new JSONArray(Arrays.asList(article(0), article(1), article(2))).toString();
        List<String> pairs = new ArrayList<>(Arrays.asList("articles", articles, "fonts", FONTS, "index", "1",
                "textsizemultiplier", "1.5", "articleAccessLevels", "['metered','free','metered']",
                "startMeteringCount", "0", "maxMeteringPages", "10", "loginState", "loggedout"));
        pairs.addAll(Arrays.asList(extra));
        Map<String, String> args = new HashMap<>();
        // Steps by two to turn the flat list into pairs; an odd count fails on pairs.get(i + 1).
        for (int i = 0; i < pairs.size(); i += 2) {
            args.put(pairs.get(i), pairs.get(i + 1));
        }
        main.getMessenger().callPlatform("ArticleSDK", "openArticles", args, reply);
        // Builds WebViewFull from the intent MainActivity was asked to start.
        controller = Robolectric.buildActivity(WebViewFull.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    @Test
    public void loadwebOpensBrowserOnUrlAndUpArrowClosesIt() {
        // loadweb should start the in-app browser activity with the URL as its "url".
        main.getMessenger().callPlatform("WebChannel", "loadweb", Collections.singletonMap("url", "https://news.example/a"), reply);
        webview browser = Robolectric.buildActivity(webview.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("https://news.example/a", shadowOf((WebView) browser.findViewById(R.id.webview2)).getLastLoadedUrl());
        // onSupportNavigateUp returns true and finishes the browser.
        assertTrue(browser.onSupportNavigateUp());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void openArticlesShowsFilledPagesFromIndexAndPagesThroughThem() {
        WebViewFull screen = open();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        TextView bar = screen.findViewById(R.id.bottombar_text);
        View previous = screen.findViewById(R.id.previous_button);
        View next = screen.findViewById(R.id.next_button);

        // Opening replies null and then asks only whether the start article, index 1, is
        // bookmarked; the start page sends no page change.
        assertEquals(Arrays.asList("reply null", "ArticleSDK isBookmarked 1"), sent);
        for (int i = 0; i < 3; i++) {
            // All three pages are filled at once; with a count of 0, no page gets a metering
            // class.
            assertEquals(filled(i, "1.5", ""), html(pager, i));
        }
        // The bar counts from 1, so index 1 of three articles shows Page 2 of 3.
        assertEquals("Page 2 of 3", bar.getText().toString());
        assertEquals(View.VISIBLE, previous.getVisibility());

        sent.clear();
        next.performClick();
        assertEquals("Page 3 of 3", bar.getText().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());
        previous.performClick();
        previous.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Page 1 of 3", bar.getText().toString());
        assertEquals(View.INVISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        // Each page change sends pageIndex, logEvent and isBookmarked for the new index. Moving
        // onto a metered page (0 or 2) first sends incrementMetering, while moving onto the free
        // page 1 does not.
        assertEquals(Arrays.asList(
                "WebChannel incrementMetering true", "WebChannel pageIndex {index=2}", "ArticleSDK logEvent 2", "ArticleSDK isBookmarked 2",
                "WebChannel pageIndex {index=1}", "ArticleSDK logEvent 1", "ArticleSDK isBookmarked 1",
                "WebChannel incrementMetering true", "WebChannel pageIndex {index=0}", "ArticleSDK logEvent 0", "ArticleSDK isBookmarked 0"),
                sent);

        // Without edition pages the page text opens nothing.
        bar.performClick();
        // Fragment transactions are posted to the main looper, so the looper is run before the
        // sheet is looked up.
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PAGEBROWSER"));
    }

    @Test
    public void toolbarFollowsBookmarkAndSharesAndResizesText() {
        // Toolbar colours are optional extras, given as hex strings without a leading #.
        WebViewFull screen = open("toolbarColor", "FF0000", "toolbarIconColor", "FFFFFF");
        ViewPager pager = screen.findViewById(R.id.viewpager);
        ImageView bookmark = screen.findViewById(R.id.bookmark);

        // The fake handler marks start page 1 as bookmarked, so the icon starts active; page 2 is
        // not bookmarked.
        assertEquals(R.drawable.bookmarkactive, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.next_button).performClick();
        assertEquals(R.drawable.bookmarkinactive, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        sent.clear();
        // Tapping the bookmark on an unbookmarked page sends addBookmark and turns the icon active
        // without asking Dart again.
        bookmark.performClick();
        assertEquals(R.drawable.bookmarkactive, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.share).performClick();
        screen.findViewById(R.id.textsize).performClick();
        // Advances the looper by one second so the text-size panel reaches its open height of 250
        // dp in pixels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Math.round(250 * screen.getResources().getDisplayMetrics().density),
                screen.findViewById(R.id.view_textsize).getLayoutParams().height);
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(3);
        // Seek-bar step 3 gives multiplier 1.0, which runs as JavaScript in the pages, while Dart
        // gets the raw step 3 through updateFontSize.
        assertEquals("multiplyFontSize(1.0)", shadowOf(page(pager, 1)).getLastEvaluatedJavascript());
        assertEquals("multiplyFontSize(1.0)", shadowOf(page(pager, 2)).getLastEvaluatedJavascript());
        assertEquals(Arrays.asList("ArticleSDK addBookmark 2", "ArticleSDK shareArticle 2", "ArticleSDK updateFontSize 3"), sent);
    }

    @Test
    public void pageTextOpensPageBrowserAndPickedPageIsShown() {
        // Three edition pages: a cover shown by its screenshot and two articles in the sections
        // News and Sport. The sheet shows one tab per section and one item per page.
        WebViewFull screen = open("magazineEditionPages", "[{'section':'News','level':'cover','screenshotUrl':'c.png'},"
                + "{'section':'News','level':'article','article':{'Headline':'H1','Images':[{'Image':'a.png'}]}},"
                + "{'section':'Sport','level':'article','article':{'Headline':'H2','Images':[{'Image':'b.png'}]}}]");
        screen.findViewById(R.id.bottombar_text).performClick();
        idle();
        View sheet = screen.getSupportFragmentManager().findFragmentByTag("PAGEBROWSER").getView();
        TabLayout tabs = sheet.findViewById(R.id.page_browser_tabs);
        RecyclerView items = sheet.findViewById(R.id.page_browser_recycler_view);

        assertEquals(2, tabs.getTabCount());
        assertEquals("Sport", tabs.getTabAt(1).getText());
        assertEquals(3, items.getAdapter().getItemCount());
        // The item has to be scrolled into view and laid out before its view holder can be read.
        items.scrollToPosition(2);
        idle();
        View picked = items.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("H2", ((TextView) picked.findViewById(R.id.description)).getText().toString());
        // Picking an item closes the sheet and moves the pager to that page's index, 2.
        picked.performClick();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PAGEBROWSER"));
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());

        // Recreated (say, on rotation) while the sheet is open, the screen comes back with the sheet closed.
        screen.findViewById(R.id.bottombar_text).performClick();
        idle();
        // recreate() rebuilds the activity, so the new instance is used from here on.
        screen = controller.recreate().get();
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PAGEBROWSER"));
    }

    @Test
    public void linksOpenBrowserWithMembersTokenAndLoginClosesScreen() {
        WebViewFull screen = open("userToken", "tok");
        WebView page = page(screen.findViewById(R.id.viewpager), 1);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // An ordinary link is taken over and opened in the in-app browser with its URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(page, request("https://news.example/b")));
        assertEquals("https://news.example/b", nextBrowserUrl());
        client.shouldOverrideUrlLoading(page, request("https://members.publisher.example/account"));
        // A link to the members host gets the user token as a query parameter, added with ? or
        // with & when a query is already present.
        assertEquals("https://members.publisher.example/account?token=tok", nextBrowserUrl());
        client.shouldOverrideUrlLoading(page, request("https://members.publisher.example/account?tab=2"));
        assertEquals("https://members.publisher.example/account?tab=2&token=tok", nextBrowserUrl());
        client.shouldOverrideUrlLoading(page, request("https://members.publisher.example.other.test/a"));
        // A host that merely begins with the members host name gets no token.
        assertEquals("https://members.publisher.example.other.test/a", nextBrowserUrl());
        sent.clear();
        // The app login link sends showLogin true to Dart and finishes the article screen.
        client.shouldOverrideUrlLoading(page, request("app://login"));
        assertEquals(Collections.singletonList("ArticleSDK showLogin true"), sent);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void meteredPagesPastMaximumAreMarkedOnlyWhileLoggedOut() {
        // With the count already at the maximum of 10 and the user logged out, the metered pages 0
        // and 2 carry the exceded class and the free page 1 does not.
        ViewPager pager = open("startMeteringCount", "10").findViewById(R.id.viewpager);
        assertEquals(filled(0, "1.5", "exceded"), html(pager, 0));
        assertEquals(filled(1, "1.5", ""), html(pager, 1));
        assertEquals(filled(2, "1.5", "exceded"), html(pager, 2));

        // While logged in, no page is marked, and moving to metered page 2 sends no
        // incrementMetering.
        pager = open("startMeteringCount", "10", "loginState", "loggedin").findViewById(R.id.viewpager);
        sent.clear();
        // A setCurrentItem call from code reports the change just like a tap on next.
        pager.setCurrentItem(2);
        assertEquals(filled(2, "1.5", ""), html(pager, 2));
        assertEquals(Arrays.asList("WebChannel pageIndex {index=2}", "ArticleSDK logEvent 2", "ArticleSDK isBookmarked 2"), sent);
    }

    /**
     * Runs the tasks now due on the main looper, such as posted fragment transactions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextBrowserUrl() {
        // Reads the next activity started anywhere in the application, checks that it is the
        // browser, and returns its "url" extra.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(webview.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private static WebResourceRequest request(String url) {
        // MyPagerAdapter reads only the request's URL.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
