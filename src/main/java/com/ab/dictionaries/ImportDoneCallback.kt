/*
 * After a fresh import succeeds, sets the stored text_size to 1 and opens the search screen; a
 * failed import does nothing.
 */
package com.ab.dictionaries

import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.Utils

internal class ImportDoneCallback(private val check: DatabaseCheckCallback) : Callback<Boolean> {
    override fun onResult(imported: Boolean) {
        if (imported) {
            Utils.setInt("text_size", 1)
            check.activity.getSearch()
        }
    }
}
