/*
 * Forwards back, forward and reload requests to one WebView, checking its history before moving.
 */
package com.lanrario.webplus.navUtils

import android.webkit.WebView

class WebNavigation(private var mWebView: WebView) {
    fun goBack() {
        // With no earlier page, the call does nothing.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        }
    }

    fun goForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward()
        }
    }

    fun reload() {
        mWebView.reload()
    }
}
