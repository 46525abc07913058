/*
 * Holds the toolbar, search bar and page view, each found once under the given root view.
 */
package com.lanrario.webplus.databinding

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.lanrario.webplus.R

// The binding of layout activity_main: the views that the code uses.
class ActivityMainBinding(root: View) : ViewDataBinding() {
    /**
     * A missing id fails here, at construction, because these fields are not nullable.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val searchBar: EditText = root.findViewById(R.id.searchBar)
    val webView: WebView = root.findViewById(R.id.webView)
}
