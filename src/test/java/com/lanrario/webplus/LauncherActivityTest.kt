/*
 * Drives LauncherActivity under Robolectric, building a fresh activity from the launcher intent
 * for each test. The view helpers are getters, so they follow the new activity that recreate
 * installs. Robolectric's shadow WebView plays the engine: history is pushed into it, visit fakes
 * a finished load, and results are read from lastLoadedUrl and url. Menu screens are built by hand
 * from the captured intent, and whatever they start goes back to the browser through newIntent.
 */
package com.lanrario.webplus

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.*
import android.webkit.*
import android.widget.*
import com.lanrario.webplus.bookmarkUtils.BookmarksActivity
import com.lanrario.webplus.historyUtils.HistoryActivity
import com.lanrario.webplus.settingUtils.SettingsActivity
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/**
 * Expected at launch and from the home button, but never shown in the search bar or stored as
 * visited.
 */
const val HOME = "file:///android_asset/home/homepage.html"
const val PAGE = "https://example.com/"
const val OTHER = "https://example.org/"

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    // Started as the launcher icon starts it.
    private val browser = RuntimeEnvironment.getApplication().let {
        Robolectric.buildActivity(LauncherActivity::class.java, it.packageManager.getLaunchIntentForPackage(it.packageName)).setup()
    }
    private val activity get() = browser.get()
    private val webView get() = activity.findViewById<WebView>(R.id.webView)
    private val engine get() = shadowOf(webView)
    private val searchBar get() = activity.findViewById<EditText>(R.id.searchBar)

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Sends both halves of a key press, so the test holds whichever half the activity acts on.
     */
    private fun pressBack() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach {
        activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK))
    }

    /**
     * Fills the shadow's back-forward list without loading anything, and the last url given
     * becomes the current page.
     */
    private fun history(vararg urls: String) = urls.forEach { engine.pushEntryToHistory(it) }

    // Plays the web engine: the page starts and finishes loading.
    private fun visit(url: String) {
        // Set before loadUrl so the shadow fires the client's page-started and page-finished
        // callbacks for this load, and idling the main looper then runs what they post.
        engine.performSuccessfulPageLoadClientCallbacks()
        webView.loadUrl(url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Opens the menu item's screen as Android does and returns what it shows.
    private fun open(item: Int, screen: Class<out Activity>): View {
        shadowOf(activity).clickMenuItem(item)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        // The content's first child is the view that screen passed to setContentView, either the
        // ListView or the Button.
        return Robolectric.buildActivity(screen, intent).setup().get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    }

    // Checks that the list shows just the url, and that choosing it loads it in the browser.
    private fun choose(list: View, url: String) {
        // Loads HOME first, so lastLoadedUrl can match url afterwards only if the chosen entry
        // loaded it.
        click(R.id.home_button)
        assertEquals(url, (list as ListView).getItemAtPosition(0))
        list.performItemClick(null, 0, 0)
        // The started intent is not delivered by itself, so it goes to the running browser as a
        // new intent.
        browser.newIntent(shadowOf(activity).nextStartedActivity)
        assertEquals(url, engine.lastLoadedUrl)
    }

    @Test
    fun startShowsTheBrowserAndLoadsHome() {
        for (id in listOf(R.id.toolbar, R.id.back_button, R.id.forward_button, R.id.reload_button, R.id.home_button)) {
            assertNotNull(activity.findViewById(id))
        }
        assertEquals(HOME, engine.lastLoadedUrl)
        assertEquals("", searchBar.text.toString())
    }

    @Test
    fun enterLoadsTheTypedAddressOncePerPress() {
        searchBar.setText(PAGE)
        // A released Enter alone must not load; only the press does, so each keystroke loads once.
        searchBar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertEquals(HOME, engine.lastLoadedUrl)
        searchBar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(PAGE, engine.lastLoadedUrl)
    }

    @Test
    fun navigationButtonsMoveThroughHistoryReloadAndGoHome() {
        history(PAGE, OTHER)
        click(R.id.back_button)
        assertEquals(PAGE, webView.url)
        click(R.id.forward_button)
        assertEquals(OTHER, webView.url)
        click(R.id.reload_button)
        assertEquals(1, engine.reloadInvocations)
        // Makes PAGE the last load, so seeing HOME afterwards proves that the home button loaded
        // it.
        visit(PAGE)
        click(R.id.home_button)
        assertEquals(HOME, engine.lastLoadedUrl)
    }

    @Test
    fun visitedPagesFillTheBarAndHistoryButHomeDoesNot() {
        visit(PAGE)
        assertEquals(PAGE, searchBar.text.toString())
        visit(HOME)
        assertEquals("", searchBar.text.toString())
        // Read by literal names, which must equal the string resources the app uses for its store
        // and keys.
        val stored = activity.getSharedPreferences("WebPlus", 0)
        assertEquals(setOf(PAGE), stored.getStringSet("visited_sites_url", null))
        assertEquals(setOf(PAGE), stored.getStringSet("visited_sites_title", null))
    }

    @Test
    fun onlyAFailedPageShowsTheErrorPage() {
        visit(PAGE)
        for (mainFrame in listOf(false, true)) {
            // A proxy plays the request: getUrl gives PAGE, and every other method, isForMainFrame
            // among them, returns mainFrame.
            val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
                if (method.name == "getUrl") Uri.parse(PAGE) else mainFrame
            } as WebResourceRequest
            engine.webViewClient.onReceivedError(webView, request, object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
                override fun getDescription() = "host not found"
            })
            // A sub-resource error leaves PAGE as the last load, and only a main-frame error shows
            // the error page.
            assertEquals(if (mainFrame) "file:///android_asset/error/error_page.html" else PAGE, engine.lastLoadedUrl)
        }
    }

    @Test
    fun backGoesBackInHistoryElseLeavesTheBrowser() {
        history(PAGE, OTHER)
        pressBack()
        assertEquals(PAGE, webView.url)
        assertFalse(activity.isFinishing)
        pressBack()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksFromOtherAppsLoadUnlessJavascriptOrFile() {
        // The capital FILE must be refused too, so the scheme check has to ignore case.
        for (url in listOf("javascript:alert(1)", "FILE:///sdcard/a.html", PAGE)) {
            browser.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            assertEquals(if (url == PAGE) PAGE else HOME, engine.lastLoadedUrl)
        }
    }

    @Test
    fun rotationRestoresHistoryWithoutLoadingHome() {
        browser.recreate()
        // With a saved state, home is not loaded again, even when the restored history is empty.
        assertNull(engine.lastLoadedUrl)
        history(PAGE, OTHER)
        browser.recreate()
        // The back-forward list comes back through the saved state, with OTHER current and PAGE
        // behind it.
        assertEquals(OTHER, webView.url)
        assertTrue(webView.canGoBack())
    }

    @Test
    fun pageViewPausesAndResumesWithTheScreen() {
        assertTrue(engine.wasOnResumeCalled())
        browser.pause()
        assertTrue(engine.wasOnPauseCalled())
    }

    @Test
    fun menuOpensBookmarksHistoryAndSettings() {
        open(R.id.bookmarks, BookmarksActivity::class.java)
        open(R.id.history, HistoryActivity::class.java)
        open(R.id.settings, SettingsActivity::class.java)
    }

    @Test
    fun choosingAVisitedPageOpensIt() {
        visit(PAGE)
        choose(open(R.id.history, HistoryActivity::class.java), PAGE)
    }

    @Test
    fun choosingABookmarkOpensIt() {
        visit(OTHER)
        // Bookmarks OTHER while it is current, so the bookmark list must hold only OTHER even
        // though history has both.
        shadowOf(activity).clickMenuItem(R.id.add_bookmark)
        visit(PAGE)
        choose(open(R.id.bookmarks, BookmarksActivity::class.java), OTHER)
    }

    @Test
    fun clearHistoryEmptiesTheHistoryList() {
        visit(PAGE)
        // The settings screen's content is its single clear-history button.
        open(R.id.settings, SettingsActivity::class.java).performClick()
        assertEquals(0, (open(R.id.history, HistoryActivity::class.java) as ListView).count)
    }
}
