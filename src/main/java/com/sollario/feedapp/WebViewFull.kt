/*
 * Shows a swipeable reader of articles in a ViewPager, configured from a string map stored in
 * ExtendedDataHolder under "data", and keeps Flutter informed over method channels. onCreate
 * parses that map into the pager adapter (articles, access levels, metering counts, login state,
 * fonts, text size), tints and wires the toolbar icons, and jumps to the starting page. After
 * that, page changes, toolbar taps and the text-size seek bar go back out as channel calls such as
 * pageIndex, logEvent, isBookmarked, shareArticle and updateFontSize. checkMetering counts metered
 * pages read while logged out. The index field tracks the current page and is the value the
 * bookmark and share calls send.
 */
package com.sollario.feedapp

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.sollario.feedapp.models.MagazineEditionPage
import com.sollario.feedapp.pageBrowser.PageBrowserFragment
import com.sollario.feedapp.pageBrowser.PageBrowserFragment.PageBrowserCallback
import com.sollario.feedapp.pageBrowser.PageBrowserFragment.PagePickerData
import com.sollario.feedapp.pageBrowser.PageBrowserFragment.PagePickerSection

import io.flutter.plugin.common.MethodChannel

import org.json.JSONArray
import org.json.JSONObject

import kotlin.math.roundToInt

class WebViewFull: AppCompatActivity() {
    /**
     * Whether the text-size panel is open. slide flips it as soon as an animation starts, not when
     * it ends.
     */
    var isBig = false

    /**
     * Animates the given view's height between 0 and 250 dp over 400 ms, opening it when isBig is
     * false and closing it otherwise. Each frame writes the height into the view's existing
     * layoutParams, and requestLayout makes it take effect. Example: at density 2.0 the target is
     * 500 px. A tap during an animation starts the opposite animation from its fixed start value.
     */
    fun slide(v: View) {
        val density = resources.displayMetrics.density

        if (!isBig) {
            val expandValueAnimator = ValueAnimator.ofInt(0, (250 * density).roundToInt())
            expandValueAnimator.duration = 400
            expandValueAnimator.addUpdateListener { animation ->
                v.layoutParams.height = animation.animatedValue as Int
                v.requestLayout()
            }
            expandValueAnimator.start()
            isBig = true
        } else {
            val collapseValueAnimator = ValueAnimator.ofInt((250 * density).roundToInt(), 0)
            collapseValueAnimator.duration = 400
            collapseValueAnimator.addUpdateListener { animation ->
                v.layoutParams.height = animation.animatedValue as Int
                v.requestLayout()
            }
            collapseValueAnimator.start()
            isBig = false

        }
    }
    /**
     * Bookmark state of the page at index. It is set from Flutter's isBookmarked reply or flipped
     * by the bookmark button, and it decides which icon is shown.
     */
    var isSaved = false
    private val myPagerAdapter = MyPagerAdapter()
    /**
     * Every value arrives as a string; numbers and JSON are parsed from these strings in onCreate.
     */
    var data = HashMap<String, String>()
    /**
     * Current pager position. It is sent as a string in the shareArticle, addBookmark,
     * removeBookmark, logEvent and isBookmarked calls.
     */
    var index = 0
    var userToken: String = ""

    /**
     * Setup order matters. The seek bar progress and the first setCurrentItem are applied before
     * their listeners are attached further down, so neither triggers updateTextSize or
     * onPageSelected. For that reason the start page's metering check and bookmark query are done
     * by hand.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_full)

        myPagerAdapter.handlerInterface = object : UrlHandler {
            override fun loadUrl(url: String) {

                var serverUrl = url
                // Only https links whose host is the members host get the user token appended as a
                // query parameter. Until a "userToken" extra arrives, the token is empty.
                val link = Uri.parse(url)
                if (link.scheme == "https" && link.host == "members.publisher.example") {
                    serverUrl = link.buildUpon().appendQueryParameter("token", userToken).build().toString()
                }

                if (serverUrl.startsWith("app://")) {
                    val str = serverUrl.replace("app://", "");

                    when (str) {
                        "login" -> {
                            ArticleSDKLauncher.channel?.invokeMethod("showLogin", true)
                            finish()
                        }
                    }
                } else {
                    val context = applicationContext
                    val intent = Intent(applicationContext, webview::class.java)
                    // The activity is started from the application context rather than from this
                    // activity, and starting it that way needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("url", serverUrl)
                    ContextCompat.startActivity(context, intent,null)
                }
            }
        }

       var fontsData: JSONObject?
        var magazineEditionPages : JSONArray?

        val holder: ExtendedDataHolder = ExtendedDataHolder.getInstance()

        var magazineEditionPagesList: ArrayList<MagazineEditionPage> = ArrayList()
        // Without a "data" extra none of the pager setup below runs. The toolbar, buttons and
        // listeners after this block are still wired.
        if (holder.hasExtra("data")) {

             // The cast checks only that the value is a HashMap. Its keys and values are not
             // checked until they are read as strings.
             data = holder.getExtra("data") as HashMap<String, String>

             val articles = data["articles"]
             var articleAccesslevels =
                 data["articleAccessLevels"]
             var startMeteringCount =
                 data["startMeteringCount"]
             var maxMeteringPages =
                 data["maxMeteringPages"]
             var loginState =
                 data["loginState"]
             var textSizeMultiplier = data["textsizemultiplier"]
             var fonts = data["fonts"]

             var token = data["userToken"]

             // Both startIndex here and idx further down read the same "index" key.
             val startIndex = data["index"]

            val toolbarColor = data["toolbarColor"]
            val toolbarIconColor = data["toolbarIconColor"]

            // Each element is turned back into JSON text and mapped by Gson onto
            // MagazineEditionPage. The list feeds the page browser opened from the bottom bar
            // text. When the key is missing the list stays empty, and that browser never opens.
            magazineEditionPages = data["magazineEditionPages"]?.let { JSONArray(it) }

            if (magazineEditionPages != null) {
                for (index in 0..magazineEditionPages.length() - 1) {

                    val nestedDict = magazineEditionPages[index]
                    val gson = Gson()
                    var magazineEdition =
                        gson.fromJson(
                            nestedDict.toString(),
                            MagazineEditionPage::class.java
                        )
                    magazineEditionPagesList.add(magazineEdition)
                }
            }

            // Icons are tinted only when both colours are given, and they are tinted before they
            // are loaded onto the toolbar below. The bookmark toggle, which tells Flutter to add or
            // remove the bookmark of the current article, is attached only in this case.
            if (toolbarColor != null && toolbarIconColor != null) {
                // Colour strings are hex without the leading '#'; setDrawableTint adds it.
                setDrawableTint(toolbarIconColor, R.drawable.back_arrow)
                setDrawableTint(toolbarIconColor, R.drawable.share)
                setDrawableTint(toolbarIconColor, R.drawable.bookmarkinactive)
                setDrawableTint(toolbarIconColor, R.drawable.bookmarkactive)
                setDrawableTint(toolbarIconColor, R.drawable.textsize)
                setDrawableTint(toolbarColor, R.drawable.toolbar)

                val bookmark = findViewById<ImageView>(R.id.bookmark)
                bookmark.setOnClickListener {
                    // isSaved flips locally and the icon follows at once. The channel call carries
                    // no result callback.
                    isSaved = !isSaved
                    val bookmarkDrawable =
                        if (isSaved) R.drawable.bookmarkactive else R.drawable.bookmarkinactive
                    setDrawableTint(toolbarIconColor, bookmarkDrawable)
                    bookmark.setImageDrawable(getDrawableCompat(bookmarkDrawable))
                    ArticleSDKLauncher.channel!!.invokeMethod(
                        if (isSaved) "addBookmark" else "removeBookmark", index.toString())
                }
            }

            if (startIndex != null) {
                // toInt throws NumberFormatException if the value is not a whole number.
                index = startIndex.toInt()
            }

            var viewPager: ViewPager = findViewById<ViewPager>(R.id.viewpager)
            viewPager.adapter = myPagerAdapter

            if (fonts != null) {
                fontsData = JSONObject(fonts)
                myPagerAdapter.fontsData = fontsData
            }

            if (textSizeMultiplier !== null) {
                myPagerAdapter.textSizeMultipler = textSizeMultiplier


                // Each seek bar step is 0.25, starting from a multiplier of 0.25
                var changePct = (textSizeMultiplier.toDouble()-0.25) / 0.25;
                var seekBar: CustomSeekBar = findViewById(R.id.seekBar)
                // Example: a multiplier of "1.0" gives (1.0 - 0.25) / 0.25 = 3, so progress 3, and
                // toInt truncates any fraction. The seek bar listener is attached later, so this
                // does not call updateTextSize.
                seekBar.progress = changePct.toInt();
            }

            if (articles !== null) {
                myPagerAdapter.articleData = JSONArray(articles)
                // Keeps one page on each side of the current one alive.
                viewPager.setOffscreenPageLimit(1);
            }
            if (articleAccesslevels !== null) {
                myPagerAdapter.articleAccessLevels = JSONArray(articleAccesslevels)
            }
            if (startMeteringCount !== null) {
                // parseInt throws NumberFormatException on non-numeric text, and onCreate does not
                // catch it.
                myPagerAdapter.startMeteringCount = Integer.parseInt(startMeteringCount)
            }
            if (maxMeteringPages !== null) {
                myPagerAdapter.maxMeteringPages = Integer.parseInt(maxMeteringPages)
            }
            if (loginState !== null) {
                myPagerAdapter.loginState = loginState
            }
            if (token !== null) {
                userToken = token
            }
            val idx = data["index"]
            if (idx !== null) {

                index = idx.toInt()
                // Asks Flutter whether the start page is bookmarked. The reply arrives
                // asynchronously, and only a Boolean result changes isSaved and the icon. Errors
                // and notImplemented leave the icon as it is.
                ArticleSDKLauncher.channel!!.invokeMethod(
                    "isBookmarked",
                    idx,
                    object : MethodChannel.Result {
                        override fun success(result: Any?) {
                            if (result is Boolean) {
                                isSaved = result
                                if (isSaved) {
                                    findViewById<ImageView>(R.id.bookmark).setImageDrawable(
                                        getDrawableCompat(
                                            R.drawable.bookmarkactive
                                        )
                                    )
                                } else {
                                    findViewById<ImageView>(R.id.bookmark).setImageDrawable(
                                        getDrawableCompat(
                                            R.drawable.bookmarkinactive
                                        )
                                    )
                                }
                            }
                        }

                        override fun error(
                            errorCode: String,
                            errorMessage: String?,
                            errorDetails: Any?
                        ) {
                        }

                        override fun notImplemented() {}
                    })

                // setCurrentItem runs before the page change listener is added, so checkMetering
                // is called here directly for the start page.
                myPagerAdapter.startIndex = index
                viewPager.setCurrentItem(index)
                myPagerAdapter.notifyDataSetChanged()
                checkMetering(idx.toInt())
            }
        }

        // The action bar gets the toolbar drawable, which was tinted above when colours were
        // given. The home icon is hidden, and the custom back button below closes the screen
        // instead.
        setSupportActionBar(findViewById(R.id.toolbar2))

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getDrawableCompat(R.drawable.toolbar))
            actionBar.setDefaultDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setTitle("")
        }

        val back = findViewById<ImageView>(R.id.back)
        back.setImageDrawable(getDrawableCompat(R.drawable.back_arrow))
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish();
            }
        })

        val textsize = findViewById<ImageView>(R.id.textsize)
        textsize.setImageDrawable(getDrawableCompat(R.drawable.textsize))
        textsize.setOnClickListener {
            // The text-size button and btnsave both toggle the same panel, so either one opens or
            // closes it.
            slide(findViewById<LinearLayout>(R.id.view_textsize))
        }

        val share = findViewById<ImageView>(R.id.share)
        share.setImageDrawable(getDrawableCompat(R.drawable.share))
        share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The !! throws NullPointerException if the Flutter channel is not set.
                ArticleSDKLauncher.channel!!.invokeMethod("shareArticle", index.toString())
            }

        })

        findViewById<TextView>(R.id.btnsave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                slide(findViewById<LinearLayout>(R.id.view_textsize))
            }
        })

        val viewpager = findViewById<ViewPager>(R.id.viewpager)

        Log.d("myTag", viewpager.currentItem.toString())

        var seekBar: CustomSeekBar = findViewById(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This is the inverse of the mapping in onCreate: progress 0 gives 0.25 and each
                // step adds 0.25, so progress 3 gives 1.0 and progress 5 gives 1.5. fromUser is
                // not checked, so programmatic changes also land here.
                var change = progress.toDouble() * 0.25

                var newSize = (0.25 + (change))
                updateTextSize(newSize.toString(), progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // On each page change the steps run in this order: refresh the bottom bar, count
            // metering for the new position, report pageIndex, then update index. index is updated
            // before logEvent and isBookmarked, so both of those calls carry the new position.
            override fun onPageSelected(position: Int) {
                var map = HashMap<String, Any>()
                map["index"] = position
                updatePageControl()
                checkMetering(position)
                // The safe call skips pageIndex when this plugin's channel is unset, while the
                // ArticleSDKLauncher calls below use !!.
                PageViewControllerPlugin.channel?.invokeMethod("pageIndex", map)
                index = position
                ArticleSDKLauncher.channel!!.invokeMethod("logEvent", index.toString())
                ArticleSDKLauncher.channel!!.invokeMethod(
                    "isBookmarked",
                    index.toString(),
                    object : MethodChannel.Result {
                        // Same handling as the start-page query: only a Boolean reply updates
                        // isSaved and the icon.
                        override fun success(result: Any?) {
                            if (result is Boolean) {
                                isSaved = result
                                if (isSaved) {
                                    findViewById<ImageView>(R.id.bookmark).setImageDrawable(
                                        getDrawableCompat(
                                            R.drawable.bookmarkactive
                                        )
                                    )
                                } else {
                                    findViewById<ImageView>(R.id.bookmark).setImageDrawable(
                                        getDrawableCompat(
                                            R.drawable.bookmarkinactive
                                        )
                                    )
                                }
                            }
                        }

                        override fun error(
                            errorCode: String?,
                            errorMessage: String?,
                            errorDetails: Any?
                        ) {

                        }

                        override fun notImplemented() {

                        }
                    })
            }
        })

        val bottombar = findViewById<View>(R.id.page_control)
        val text = bottombar.findViewById<TextView>(R.id.bottombar_text)

        text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The captured list is the one filled in the "data" block. When it is empty the
                // browser does not open.
                showMagazineEditionPageBrowser(magazineEditionPagesList)
            }
        })

        val nextbutton = bottombar.findViewById<AppCompatTextView>(R.id.next_button)
        nextbutton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val vp = findViewById<ViewPager>(R.id.viewpager)
                // There is no bounds check here. updatePageControl hides the buttons at either
                // end, and ViewPager clamps positions outside its range.
                setViewPagerIndex(vp.currentItem + 1)
            }
        })

        val previousButton = bottombar.findViewById<AppCompatTextView>(R.id.previous_button)
        previousButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val vp = findViewById<ViewPager>(R.id.viewpager)
                setViewPagerIndex(vp.currentItem - 1)
            }
        })

        // Sets the initial bottom bar state; after this, onPageSelected keeps it current.
        updatePageControl()
    }

    /**
     * Recomputes the bottom bar from the pager's current item and the adapter count. Example: item
     * 2 of 10 shows "Page 3 of 10" with both buttons visible; item 0 hides previous and item 9
     * hides next. With a count of 0, both buttons are hidden and the text reads "Page 1 of 0".
     */
    public fun updatePageControl() {
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        val hasNext = viewPager.currentItem < myPagerAdapter.count - 1
        val hasPrevious = viewPager.currentItem > 0
        // INVISIBLE keeps the button's space in the layout.
        val previousButtonVisibility = if (hasPrevious) View.VISIBLE else View.INVISIBLE
        val nextButtonVisibility = if (hasNext) View.VISIBLE else View.INVISIBLE
        val bottombar = findViewById<View>(R.id.page_control)
        val text = bottombar.findViewById<TextView>(R.id.bottombar_text)
        val pageinfo = "Page " + (viewPager.currentItem + 1) + " of " + myPagerAdapter.count
        text.text = pageinfo

        val nextbutton = bottombar.findViewById<AppCompatTextView>(R.id.next_button)
        nextbutton.visibility = nextButtonVisibility
        val previousbutton = bottombar.findViewById<AppCompatTextView>(R.id.previous_button)
        previousbutton.visibility = previousButtonVisibility

    }

    /**
     * Groups pages into sections for the page browser. LinkedHashMap keeps the sections in the
     * order they first appear. i is the page's position in the whole list, and it becomes the
     * pager index when the entry is picked.
     */
    private fun showMagazineEditionPageBrowser(magazineEditionPagesList: ArrayList<MagazineEditionPage>) {
        if (magazineEditionPagesList.isEmpty()) {
            return
        }

        val sectionData = LinkedHashMap<String, ArrayList<PagePickerData>>()
        var i = 0
        for (page in magazineEditionPagesList) {
            val sectionName = page.section
            if (!sectionData.containsKey(sectionName)) {
                sectionData.put(
                    sectionName,
                    ArrayList<PagePickerData>()
                )
            }
            val level = page.level

            var created: PagePickerData?
            if (level.equals("article")) {
                // count is the section's size before this page is added. So after a cover the
                // articles are labelled Article_1, Article_2, and without a cover they start at
                // Article_0. The thumbnail is the article's first image.
                val count: Int? = sectionData[sectionName]?.size
                created = PagePickerData(
                    i,
                    page.article.images[0].image,
                    "Article_" + count.toString(), page.article.headline
                )
                sectionData[sectionName]?.add(created)
            } else {
                // Every level other than "article" is shown as "Front Cover", with the page
                // screenshot and no headline.
                created = PagePickerData(i, page.screenshotUrl, "Front Cover", null)
                sectionData[sectionName]?.add(created)
            }
            i++
        }

        val browserData =
            ArrayList<PagePickerSection>(sectionData.keys.size)
        for (key in sectionData.keys) {
            browserData.add(PagePickerSection(key, sectionData[key]))
        }
        showPageBrowser(browserData)
    }

    private fun showPageBrowser(pages: List<PagePickerSection>) {
        // Shows the picker through supportFragmentManager under the "PAGEBROWSER" tag. A click
        // with null data does nothing.
        PageBrowserFragment.getInstance(pages, object : PageBrowserCallback {
            override fun onItemClicked(index: Int, data: PageBrowserFragment.PagePickerData?) {
                data?.let { pagePickerData ->
                    setViewPagerIndex(pagePickerData.index)
                }
            }
        }).show(supportFragmentManager, "PAGEBROWSER")
    }

    /**
     * Animated jump. When the page changes, ViewPager fires onPageSelected, which does the page
     * bookkeeping.
     */
    private fun setViewPagerIndex(index: Int) {
        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        viewPager.setCurrentItem(index, true)
    }

    /**
     * color is hex text without the '#', so "1A2B3C" becomes "#1A2B3C". Color.parseColor throws
     * IllegalArgumentException for text it cannot parse. The tint is set on the drawable obtained
     * here, and nothing is returned.
     */
    fun setDrawableTint(color: String?, drawable: Int) {
        var unwrappedDrawable: Drawable = AppCompatResources.getDrawable(applicationContext, drawable)!!
        var wrappedDrawable: Drawable =  DrawableCompat.wrap(unwrappedDrawable)

        DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#" + color))
    }

    /**
     * The !! turns a null result from AppCompatResources into NullPointerException.
     */
    fun getDrawableCompat(drawable: Int): Drawable {
        return  AppCompatResources.getDrawable(applicationContext,drawable)!!
    }

    /**
     * Stores the new multiplier on the adapter, runs the page script multiplyFontSize in each
     * container the adapter holds, then sends the seek bar position to Flutter. Example: progress
     * 5 gives textSize "1.5", so each page runs multiplyFontSize(1.5) and Flutter receives 5. The
     * script's result is ignored.
     */
    private fun updateTextSize(textSize: String, number: Int) {
        myPagerAdapter.textSizeMultipler = textSize
        val pos = myPagerAdapter.containers.size()
        for (i in 0 until pos) {
            // Any exception from one container is swallowed, so the remaining pages are still
            // updated.
            try {
                val container =
                    myPagerAdapter.containers[myPagerAdapter.containers.keyAt(i)]
                container.evaluateJavascript(
                    "multiplyFontSize(" + textSize + ")",
                    ValueCallback<String> { }
                )
            } catch (ex: Exception) {
            }
        }
        ArticleSDKLauncher.channel!!.invokeMethod("updateFontSize", number)
    }

    /**
     * Counts a metered view only when loginState is exactly "loggedout" and the access level at
     * index is the string "metered". Each such call raises the adapter's startMeteringCount by one
     * and sends incrementMetering to Flutter. It runs on every page selection, so returning to a
     * metered page counts it again. JSONArray.get throws JSONException for an index outside the
     * array.
     */
    fun checkMetering(index: Int){
        if (myPagerAdapter.loginState == "loggedout" && myPagerAdapter.articleAccessLevels.get(
                index
            ) == "metered") {
            myPagerAdapter.startMeteringCount = myPagerAdapter.startMeteringCount + 1
            PageViewControllerPlugin.channel?.invokeMethod("incrementMetering", true)
        }
    }

}
