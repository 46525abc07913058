/*
 * Runs a one-window browser: a WebView shown through data binding, with a search bar, a toolbar
 * menu and navigation buttons. Typed text, the home button, error handling and incoming intents
 * all end in loadPage, which hands the URL to the WebView. CustomWebViewClient then reports each
 * page start, finish and error back, copying the URL into the search bar and recording it as
 * visited. Visited URLs, visited titles and bookmarks are kept as string sets in one private
 * SharedPreferences file named after the app, read and rewritten whole on each change. WebView
 * state is saved and restored with the activity, so recreation keeps the current page and its back
 * history.
 */
package com.lanrario.webplus

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.lanrario.webplus.bookmarkUtils.BookmarksActivity
import com.lanrario.webplus.databinding.ActivityMainBinding
import com.lanrario.webplus.historyUtils.HistoryActivity
import com.lanrario.webplus.navUtils.WebNavigation
import com.lanrario.webplus.settingUtils.SettingsActivity

class LauncherActivity : AppCompatActivity() {

    /**
     * Both are bundled asset pages; the client compares loaded URLs to them exactly, so neither
     * shows in the search bar nor enters history.
     */
    private val homePage = "file:///android_asset/home/homepage.html"
    private val errorPage = "file:///android_asset/error/error_page.html"

    private lateinit var binding: ActivityMainBinding
    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var webNavigation: WebNavigation
    private var id = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        sharedPreferences = getSharedPreferences(resources.getString(R.string.app_name), Context.MODE_PRIVATE)

        // WebNavigation wraps the same WebView the binding holds; the back, forward and reload
        // buttons act through it.
        webNavigation = WebNavigation(findViewById<WebView>(R.id.webView))

        prepareLayout()

        // Only on a fresh start: after recreation onRestoreInstanceState refills the WebView from
        // the bundle, and loading home here would replace the restored page.
        if (savedInstanceState == null) {
            loadHomepage()
        }

        binding.searchBar.setOnKeyListener(object: View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the key-down half of Enter loads, so one press loads once rather than
                // twice; returning false still lets the field handle the key. The text goes to
                // loadPage as typed, with no scheme added.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_DOWN) {
                        loadPage(binding.searchBar.text.toString())
                    }
                }
                return false
            }
        })
    }

    private fun prepareLayout() {
        setSupportActionBar(binding.toolbar)

        // Enabling the WebView
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.setAppCacheEnabled(true)
        binding.webView.settings.setAppCachePath(applicationContext.cacheDir.path)
        // Setting a client keeps link navigation inside this WebView and routes page events to the
        // handlers below.
        binding.webView.webViewClient = CustomWebViewClient()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        this.id = item.itemId
        when (id) {
            R.id.bookmarks -> launchActivity(this, "bookmark")
            R.id.history -> launchActivity(this, "history")
            R.id.settings -> launchActivity(this, "settings")
            // Stores the current URL as a bookmark; nothing happens while the WebView has no URL
            // yet.
            R.id.add_bookmark -> binding.webView.url?.let { addBookmark(it) }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun launchActivity(mContext: Context, option: String) {
        var intent = intent

        when (option) {
            "bookmark" -> intent = Intent(mContext, BookmarksActivity::class.java)
            "history" -> intent = Intent(mContext, HistoryActivity::class.java)
            "settings" -> intent = Intent(mContext, SettingsActivity::class.java)
        }

        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // WebView.onPause halts the page's background work such as timers and animations while the
        // activity is hidden, and onResume restarts it.
        findViewById<WebView>(R.id.webView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.webView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save the WebView's state into outState
        binding.webView.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Rebuilds the page and its back/forward list from what onSaveInstanceState wrote.
        binding.webView.restoreState(savedInstanceState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Check if the key event was the Back button and if there's history
        return if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            // Back steps through page history while there is any; once it is empty the default
            // handling runs and leaves the activity.
            findViewById<WebView>(R.id.webView).goBack()
            false
        } else super.onKeyDown(keyCode, event)
    }

    override fun onStop() {
        super.onStop()
        Log.w("onStop", "onStop is called")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.w("onDestroy", "onDestroy is called")
    }

    override fun onStart() {
        super.onStart()
        Log.w("onStart", "onStart is called")
    }

    override fun onRestart() {
        super.onRestart()
        Log.w("onRestart", "onRestart is called")
    }

    /**
     * The tapped view is matched by identity against each button; a view matching none does
     * nothing. Home loads the asset page directly rather than through WebNavigation.
     */
    fun onClick(v: View) {
        when (v) {
            findViewById<ImageButton>(R.id.back_button) -> webNavigation.goBack()
            findViewById<ImageButton>(R.id.forward_button) -> webNavigation.goForward()
            findViewById<ImageButton>(R.id.reload_button) -> webNavigation.reload()
            findViewById<ImageButton>(R.id.home_button) -> loadHomepage()
        }
    }

    inner class CustomWebViewClient : WebViewClient() {
        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            super.onPageStarted(view, url, favicon)
            view?.let {
                if(url == homePage || url == errorPage) binding.searchBar.setText("") else {
                    if(url!=null) {
                        binding.searchBar.setText(url)
                        addToHistory(view.title, url)
                        println(view.title)
                    }
                }
            }
        }

        override fun onPageFinished(
            view: WebView?,
            url: String?
        ) {
            super.onPageFinished(view, url)
            // Same filter as onPageStarted; the visit is recorded again with the title known at
            // finish. Since history is kept in sets, repeating an identical URL or title adds
            // nothing.
            if (!(url == homePage || url == errorPage) && view != null && url != null) {
                binding.searchBar.setText(url)
                addToHistory(view.title, url)
                println(view.title)
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Only a failure of the page itself swaps the view for the error page; a failed image
            // or script of a page leaves the page shown.
            if (request?.isForMainFrame == true) loadErrorpage()
        }
    }

    private fun loadHomepage() {
        loadPage(homePage)
    }

    private fun loadErrorpage() {
        loadPage(errorPage)
    }

    override fun onNewIntent(intent: Intent?) {
        println("Running on new Intent before super")
        super.onNewIntent(intent)
        println("Running on new Intent after super")
        if (intent != null && intent.data != null) {
            val scheme = intent.data?.scheme
            // Links with javascript or file schemes, in any letter case, are dropped; any other
            // scheme, or none at all, reaches loadPage.
            if (scheme == null || !(scheme.equals("javascript", true) || scheme.equals("file", true))) {
                loadPage(intent.data.toString())
            }
        }
    }

    private fun loadPage(url: String?) {
        // A null URL is ignored without any message.
        if(url != null) {
            binding.webView.loadUrl(url)
        }
    }

    private fun addToHistory(title: String, url: String) {
        // Copy the stored sets; the instances returned by SharedPreferences must not be modified
        val visitedUrls = sharedPreferences.getStringSet(resources.getString(R.string.visited_sites_url), HashSet())?.let { HashSet(it) }
        val visitedTitles = sharedPreferences.getStringSet(resources.getString(R.string.visited_sites_title), HashSet())?.let { HashSet(it) }

        // If either read yields null, nothing is stored for this visit. Otherwise, visiting a, b,
        // then a again leaves the URL set as {a, b}.
        if (visitedUrls != null && visitedTitles != null) {
            visitedUrls.add(url)
            visitedTitles.add(title)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background; both sets go in one edit, so they are saved together.
            sharedPreferences
                .edit()
                .putStringSet(resources.getString(R.string.visited_sites_url), visitedUrls)
                .putStringSet(resources.getString(R.string.visited_sites_title), visitedTitles)
                .apply()
        }
    }

    private fun addBookmark(url: String) {
        val key = resources.getString(R.string.bookmarks)
        // Copied before adding, for the same reason as the history sets; adding a URL that is
        // already saved leaves the set unchanged.
        val bookmarks = HashSet(sharedPreferences.getStringSet(key, HashSet())!!)
        bookmarks.add(url)
        sharedPreferences.edit().putStringSet(key, bookmarks).apply()
    }
}
