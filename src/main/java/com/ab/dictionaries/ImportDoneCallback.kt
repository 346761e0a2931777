package com.ab.dictionaries

import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.Utils

internal class ImportDoneCallback(private val check: DatabaseCheckCallback) : Callback<Boolean> {
    override fun t(aBoolean: Boolean) {
        // A failed import does nothing; text size is reset to 1 only after a fresh import.
        if (aBoolean) {
            Utils.setInt("text_size", 1)
            check.activity.getSearch()
        }
    }
}
