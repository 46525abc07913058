package com.lanrario.webplus.bookmarkUtils

import com.lanrario.webplus.R
import com.lanrario.webplus.historyUtils.HistoryActivity

// Lists the stored bookmarks as the History screen lists visited addresses.
class BookmarksActivity : HistoryActivity(R.string.bookmarks)
