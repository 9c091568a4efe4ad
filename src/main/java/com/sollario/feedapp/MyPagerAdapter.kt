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

/**
 * Builds one WebView per article, filling placeholders in each article's HTML template from the
 * fields below.
 */
class MyPagerAdapter : PagerAdapter() {

    public var articleData: JSONArray = JSONArray()
    public var fontsData: JSONObject = JSONObject()

    public var textSizeMultipler: String = "1"

    public var handlerInterface: UrlHandler? = null
    public var containers = SparseArray<WebView>()
    public var startIndex: Int = 0


    public var articleAccessLevels: JSONArray = JSONArray()
    public var meteringExceded: Boolean = false
    public var startMeteringCount = 0
    public var maxMeteringPages: Int = 10
    public var loginState: String = ""

    override fun getCount(): Int {
        return articleData.length()
    }

    // Pages never move, so a data change leaves each one where it is.
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_UNCHANGED
    }

    /**
     * Walks every ancestor. Each ViewPager on the way is told to stop intercepting touches.
     * Recursion ends at the first parent that is not a View. A null flag throws only when a
     * ViewPager ancestor is reached.
     */
    private fun requestDisallowParentInterceptTouchEvent(v: View, disallowIntercept: Boolean?) {
        v.run {
            if (this.parent != null && this.parent is View) {
                if (this.parent is ViewPager) {
                    this.parent.requestDisallowInterceptTouchEvent(disallowIntercept
                            ?: throw NullPointerException())
                }
                requestDisallowParentInterceptTouchEvent(this.parent as? View
                        ?: throw TypeCastException("null cannot be cast to non-null type android.view.View"), disallowIntercept)

            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = WebView(container.context)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Metering, then font size, then fonts; each step fills only its own placeholders.
        val checkMeterFirst = checkMeteringString(position,articleData[position].toString())
        val meterMod = setTextSizeMultipler_2(checkMeterFirst)
        val finalString = setFonts(meterMod)

        if (finalString is String) {
            view.layoutParams = layoutParams
            view.loadDataWithBaseURL("file:///android_res/", finalString, "text/html", "utf-8", null)
        }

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
            if (Build.VERSION.SDK_INT >= 23) {
                offscreenPreRaster = true
            }

            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        view.webViewClient = object : WebViewClient() {
            // Link taps are handed to handlerInterface and never navigate inside the page. With no
            // handler set, the tap is dropped.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                handlerInterface?.loadUrl(url)
                return true
            }

            // The pre-API-24 overload blocks navigation without forwarding the URL.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return true
            }
        }
        // Keyed by position; destroyItem removes the same key.
        containers.put(position, view)
        container.addView(view)
        return view
    }

    /**
     * Only logged-out users are metered. The count is startMeteringCount, plus one if this article
     * is "metered", and it is exceeded when it passes the maximum. With start 10 and max 10, a
     * metered article gives 11, so true; a free one stays at 10, so false. An index past
     * articleAccessLevels throws JSONException.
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
    public fun checkMeteringString(index: Int, contentString: String): String {
        return if(meteringExceded(index)){
            contentString.replace("{{{User.MeteringExceded}}}", "exceded",false)
        }else{
            contentString.replace("{{{User.MeteringExceded}}}", "",false)
        }
    }
    public fun setTextSizeMultipler_2(contentString: String): String {
        val finalString = contentString.replace("{{{fontMultiplier}}}",textSizeMultipler, false)
        return finalString
    }

    /**
     * headline, body, author, subheadline and imagecaption are required, and getJSONObject throws
     * if one is missing. category and timestamp fall back to the body font. Placeholder pairs map
     * as follows: 1 and 3 to headline, 2 and 4 to body, 5 and 8 to author, 6 and 9 to subheadline,
     * 7 and 10 to imagecaption, 11 and 12 to category, 13 and 14 to timestamp.
     */
    public fun setFonts(contentString: String): String {
        var injectFonts = ""
        var overiddenFont1Name = fontsData.getJSONObject("headline").getString("name")
        overiddenFont1Name = mapFontName(overiddenFont1Name)
        var overiddenFont2Name = fontsData.getJSONObject("body").getString("name")
        overiddenFont2Name = mapFontName(overiddenFont2Name)
        var overiddenFont3Name = fontsData.getJSONObject("author").getString("name")
        overiddenFont3Name = mapFontName(overiddenFont3Name)
        var overiddenFont4Name = fontsData.getJSONObject("subheadline").getString("name")
        overiddenFont4Name = mapFontName(overiddenFont4Name)
        var overiddenFont5Name = fontsData.getJSONObject("imagecaption").getString("name")
        overiddenFont5Name = mapFontName(overiddenFont5Name)
        var overiddenFont6Name = if(fontsData.optJSONObject("category") != null) fontsData.getJSONObject("category").getString("name") else overiddenFont2Name
        overiddenFont6Name = mapFontName(overiddenFont6Name)
        var overiddenFont7Name = if(fontsData.optJSONObject("timestamp") != null) fontsData.getJSONObject("timestamp").getString("name") else overiddenFont2Name
        overiddenFont7Name = mapFontName(overiddenFont7Name)

        // One @font-face rule per role. Roles sharing a font produce repeated but identical rules.
        injectFonts += "@font-face {font-family: '" + overiddenFont1Name + "';src: url('font/" + overiddenFont1Name + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + overiddenFont2Name + "';src: url('font/" + overiddenFont2Name + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + overiddenFont3Name + "';src: url('font/" + overiddenFont3Name + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + overiddenFont4Name + "';src: url('font/" + overiddenFont4Name + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + overiddenFont5Name + "';src: url('font/" + overiddenFont5Name + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + overiddenFont6Name + "';src: url('font/" + overiddenFont6Name + ".ttf')} "
        injectFonts += "@font-face {font-family: '" + overiddenFont7Name + "';src: url('font/" + overiddenFont7Name + ".ttf')} "

        val articleString = contentString.replace("{{{Fonts}}}", injectFonts, false)

        val articleString1 = articleString.replace("StyleFont1Name", overiddenFont1Name, false)
        val articleString1a = articleString1.replace("StyleFont3Name", overiddenFont1Name, false)
        val articleString2 = articleString1a.replace("StyleFont2Name", overiddenFont2Name, false)
        val articleString4 = articleString2.replace("StyleFont4Name", overiddenFont2Name, false)
        val articleString5 = articleString4.replace("StyleFont5Name", overiddenFont3Name, false)
        val articleString8 = articleString5.replace("StyleFont8Name", overiddenFont3Name, false)
        val articleString6 = articleString8.replace("StyleFont6Name", overiddenFont4Name, false)
        val articleString9 = articleString6.replace("StyleFont9Name", overiddenFont4Name, false)
        val articleString7 = articleString9.replace("StyleFont7Name", overiddenFont5Name, false)
        val articleString10 = articleString7.replace("StyleFont10Name", overiddenFont5Name, false)
        val articleString11 = articleString10.replace("StyleFont11Name", overiddenFont6Name, false)
        val articleString12 = articleString11.replace("StyleFont12Name", overiddenFont6Name, false)
        val articleString13 = articleString12.replace("StyleFont13Name", overiddenFont7Name, false)
        val articleString14 = articleString13.replace("StyleFont14Name", overiddenFont7Name, false)

        return articleString14
    }

    /**
     * Converts to a resource-style name, lowercase with hyphens removed: "Georgia" becomes
     * "georgiaregular", and "Open-Sans" becomes "opensans".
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

    /**
     * The key object returned by instantiateItem is the WebView itself.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` == view
    }
}
