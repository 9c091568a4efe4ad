/*
 * Pages a JSON array of HTML article templates through a ViewPager, one WebView per page. When a
 * page is created, its template is filled in three passes: the metering marker, then the font size
 * multiplier, then font names and @font-face rules. The result is loaded against the app's
 * resource directory. The metering fields, fontsData and the multiplier must be set before pages
 * are created, because each page reads them only once. Link taps go to handlerInterface instead of
 * navigating inside the page.
 */
package com.sollario.feedapp

import android.os.Build
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import org.json.JSONArray
import org.json.JSONObject

class MyPagerAdapter : PagerAdapter() {

    /**
     * Each element's string form is the HTML template of one page, and the array's length is the
     * page count.
     */
    public var articleData: JSONArray = JSONArray()
    public var fontsData: JSONObject = JSONObject()

    /**
     * Inserted verbatim wherever a template contains {{{fontMultiplier}}}.
     */
    public var textSizeMultipler: String = "1"

    public var handlerInterface: UrlHandler? = null
    /**
     * Holds the live WebView of each page by position; entries are added in instantiateItem and
     * removed in destroyItem.
     */
    public var containers = SparseArray<WebView>()
    public var startIndex: Int = 0


    /**
     * Read by page index in meteringExceded, but only while logged out, so at that time it must
     * have an entry for every page shown.
     */
    public var articleAccessLevels: JSONArray = JSONArray()
    public var meteringExceded: Boolean = false
    public var startMeteringCount = 0
    public var maxMeteringPages: Int = 10
    /**
     * Only the value loggedout makes pages count toward metering.
     */
    public var loginState: String = ""

    override fun getCount(): Int {
        return articleData.length()
    }

    // Pages never move, so a data change leaves each one where it is.
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_UNCHANGED
    }

    private fun requestDisallowParentInterceptTouchEvent(v: View, disallowIntercept: Boolean?) {
        v.run {
            if (this.parent != null && this.parent is View) {
                if (this.parent is ViewPager) {
                    this.parent.requestDisallowInterceptTouchEvent(disallowIntercept!!)
                }
                requestDisallowParentInterceptTouchEvent(this.parent as View, disallowIntercept)

            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = WebView(container.context)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val meteredString = checkMeteringString(position,articleData[position].toString())
        val sizedString = setFontMultiplier(meteredString)
        val finalString = setFonts(sizedString)

        view.layoutParams = layoutParams
        view.loadDataWithBaseURL("file:///android_res/", finalString, "text/html", "utf-8", null)

        view.settings.apply {
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = false
            loadsImagesAutomatically = true
            domStorageEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                offscreenPreRaster = true
            }

            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        view.webViewClient = object : WebViewClient() {
            // Returning true keeps the WebView from navigating; the tapped URL goes to
            // handlerInterface and is dropped if none is set.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                handlerInterface?.loadUrl(url)
                return true
            }

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return true
            }
        }
        // The WebView itself is the page key, which isViewFromObject and destroyItem rely on.
        containers.put(position, view)
        container.addView(view)
        return view
    }

    /**
     * Adds one to startMeteringCount if the user is logged out and the page is metered, then
     * compares the total with the limit. Example: with startMeteringCount 10 and maxMeteringPages
     * 10, a metered page gives true (11 > 10) and any other page gives false (10). When the user
     * is not logged out, it always returns false.
     */
    public fun meteringExceded(item: Int): Boolean {
        var currentMetering  = startMeteringCount
        if(loginState == "loggedout")
        {
            if(articleAccessLevels[item] == "metered"){
                currentMetering += 1
            }

            if (currentMetering > maxMeteringPages) {
                return true;
            }
        }
        return false
    }
    /**
     * Fills {{{User.MeteringExceded}}} with exceded when the page is over the limit, and otherwise
     * with an empty string, so every occurrence is removed.
     */
    public fun checkMeteringString(index: Int, contentString: String): String {
        return if(meteringExceded(index)){
            contentString.replace("{{{User.MeteringExceded}}}", "exceded",false)
        }else{
            contentString.replace("{{{User.MeteringExceded}}}", "",false)
        }
    }
    public fun setFontMultiplier(contentString: String): String {
        return contentString.replace("{{{fontMultiplier}}}",textSizeMultipler, false)
    }

    public fun setFonts(contentString: String): String {
        var injectFonts = ""
        var headlineFontName = fontsData.getJSONObject("headline").getString("name")
        headlineFontName = mapFontName(headlineFontName)
        var bodyFontName = fontsData.getJSONObject("body").getString("name")
        bodyFontName = mapFontName(bodyFontName)
        var authorFontName = fontsData.getJSONObject("author").getString("name")
        authorFontName = mapFontName(authorFontName)
        var subheadlineFontName = fontsData.getJSONObject("subheadline").getString("name")
        subheadlineFontName = mapFontName(subheadlineFontName)
        var imagecaptionFontName = fontsData.getJSONObject("imagecaption").getString("name")
        imagecaptionFontName = mapFontName(imagecaptionFontName)
        var categoryFontName = if(fontsData.optJSONObject("category") != null) fontsData.getJSONObject("category").getString("name") else bodyFontName
        categoryFontName = mapFontName(categoryFontName)
        var timestampFontName = if(fontsData.optJSONObject("timestamp") != null) fontsData.getJSONObject("timestamp").getString("name") else bodyFontName
        timestampFontName = mapFontName(timestampFontName)

        // Roles that share a font produce repeated identical rules.
        injectFonts += "@font-face {font-family: '" + headlineFontName + "';src: url('font/" + headlineFontName + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + bodyFontName + "';src: url('font/" + bodyFontName + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + authorFontName + "';src: url('font/" + authorFontName + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + subheadlineFontName + "';src: url('font/" + subheadlineFontName + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + imagecaptionFontName + "';src: url('font/" + imagecaptionFontName + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + categoryFontName + "';src: url('font/" + categoryFontName + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + timestampFontName + "';src: url('font/" + timestampFontName + ".ttf')} "

        return contentString.replace("{{{Fonts}}}", injectFonts, false)
            .replace("StyleFont1Name", headlineFontName, false)
            .replace("StyleFont3Name", headlineFontName, false)
            .replace("StyleFont2Name", bodyFontName, false)
            .replace("StyleFont4Name", bodyFontName, false)
            .replace("StyleFont5Name", authorFontName, false)
            .replace("StyleFont8Name", authorFontName, false)
            .replace("StyleFont6Name", subheadlineFontName, false)
            .replace("StyleFont9Name", subheadlineFontName, false)
            .replace("StyleFont7Name", imagecaptionFontName, false)
            .replace("StyleFont10Name", imagecaptionFontName, false)
            .replace("StyleFont11Name", categoryFontName, false)
            .replace("StyleFont12Name", categoryFontName, false)
            .replace("StyleFont13Name", timestampFontName, false)
            .replace("StyleFont14Name", timestampFontName, false)
    }

    /**
     * Turns a font name into the form used in the font file paths: Georgia first becomes
     * Georgia-Regular, then hyphens are removed and letters are lowercased, so Georgia gives
     * georgiaregular and Open-Sans gives opensans.
     */
    public fun mapFontName(fontName: String): String {
        var newFont: String = fontName
        newFont = when (newFont) {
            "Georgia" -> "Georgia-Regular"
            else -> newFont
        }
        return newFont.replace("-","").lowercase()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as WebView)
        containers.remove(position)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` == view
    }
}
