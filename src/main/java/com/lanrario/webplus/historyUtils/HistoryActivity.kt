/*
 * Shows, sorted, the set of addresses kept in the app's shared preferences under the string
 * resource key, and opens the chosen one in LauncherActivity with a VIEW intent. The set is read
 * once, in onCreate, so the list does not follow later changes.
 */
package com.lanrario.webplus.historyUtils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import com.lanrario.webplus.LauncherActivity
import com.lanrario.webplus.R

// Lists the addresses stored under the key; choosing one opens it in the browser.
open class HistoryActivity(private val key: Int = R.string.visited_sites_url) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing set reads as empty, and sorting turns the set into a list whose positions
        // match the adapter's rows.
        val urls = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE)
            .getStringSet(getString(key), HashSet())!!.sorted()

        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, urls)
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urls[position]), this, LauncherActivity::class.java))
        }
        setContentView(list)
    }
}
