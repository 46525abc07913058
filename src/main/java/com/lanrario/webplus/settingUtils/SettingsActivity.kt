/*
 * Shows a single button that removes the visited addresses and titles from the app's shared
 * preferences, the same store the history screen reads.
 */
package com.lanrario.webplus.settingUtils

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup.LayoutParams
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.lanrario.webplus.R

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val clearHistory = Button(this)
        clearHistory.setText(R.string.clear_history)
        clearHistory.setOnClickListener {
            // Both keys go in one edit, and apply updates the in-memory store at once while
            // writing to disk later.
            getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .remove(getString(R.string.visited_sites_url))
                .remove(getString(R.string.visited_sites_title))
                .apply()
        }
        setContentView(clearHistory, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
