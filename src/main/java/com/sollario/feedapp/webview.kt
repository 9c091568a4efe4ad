/*
 * Shows a web page inside this activity, below a toolbar with an up arrow. onCreate takes a "url"
 * string from the launching intent, sets up the WebView and loads it; onSupportNavigateUp sends
 * the up arrow to the back action.
 */
package com.sollario.feedapp

import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class webview : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras
        // The extras may be absent, in which case the safe call leaves url null.
        var url = extras?.getString("url")

        setContentView(R.layout.activity_webview)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The action bar set from the toolbar just above is assumed present here.
        val actionBar = supportActionBar!!
        actionBar.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            title = ""
        }

        // A plain WebViewClient keeps link navigation inside this WebView.
        findViewById<WebView>(R.id.webview2).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.webview2).settings.javaScriptCanOpenWindowsAutomatically = true

        findViewById<WebView>(R.id.webview2).settings.useWideViewPort = false
        findViewById<WebView>(R.id.webview2).settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.webview2).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webview2).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        findViewById<WebView>(R.id.webview2).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webview2).settings.javaScriptEnabled = true
        // offscreenPreRaster exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<WebView>(R.id.webview2).settings.offscreenPreRaster = true
        }
        // LOAD_NO_CACHE makes each load come from the network.
        findViewById<WebView>(R.id.webview2).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.webview2).loadUrl(url.toString())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.webview2).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }


    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow behaves like back, and true marks the event handled.
        onBackPressed()
        return true
    }

}
