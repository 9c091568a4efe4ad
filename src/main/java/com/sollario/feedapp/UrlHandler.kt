package com.sollario.feedapp

/**
 * Receives the links tapped in an article page.
 */
interface UrlHandler {
    fun loadUrl(url: String)
}
