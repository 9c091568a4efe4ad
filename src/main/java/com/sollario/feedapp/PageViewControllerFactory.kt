/*
 * Builds a Flutter platform view that holds a ViewPager with a MyPagerAdapter filled from the
 * creation arguments. Each page the user then selects is reported to Dart as "pageIndex" over
 * PageViewControllerPlugin's static channel. The returned view's dispose detaches both the
 * listener and the adapter.
 */
package com.sollario.feedapp

import android.content.Context
import android.view.View

import androidx.viewpager.widget.ViewPager

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

import org.json.JSONArray
import org.json.JSONObject

/**
 * Creates the article pager shown inside Flutter, from the same string values as WebViewFull:
 * articles, fonts, textsizemultiplier and index.
 */
class PageViewControllerFactory(messenger: BinaryMessenger, registrar: PluginRegistry.Registrar) : PlatformViewFactory() {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        @Suppress("UNCHECKED_CAST")
        val params = args as Map<String, String?>
        val adapter = MyPagerAdapter()
        params["fonts"]?.let { adapter.fontsData = JSONObject(it) }
        params["textsizemultiplier"]?.let { adapter.textSizeMultipler = it }
        params["articles"]?.let { adapter.articleData = JSONArray(it) }
        // A missing "index" starts at page 0; a value that is not an integer makes toInt throw
        // NumberFormatException.
        adapter.startIndex = params["index"]?.toInt() ?: 0

        val viewPager = ViewPager(context)
        viewPager.adapter = adapter
        viewPager.currentItem = adapter.startIndex
        // The listener is added after the start page is set, so that first selection sends no
        // "pageIndex".
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                PageViewControllerPlugin.channel?.invokeMethod("pageIndex", hashMapOf("index" to position))
            }
        })
        return object : PlatformView {
            override fun getView(): View = viewPager

            override fun dispose() {
                viewPager.clearOnPageChangeListeners()
                viewPager.adapter = null
            }
        }
    }
}
