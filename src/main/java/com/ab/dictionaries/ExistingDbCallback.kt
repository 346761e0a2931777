/*
 * Handles the end of loading an existing database file: on success it fetches the words and opens
 * the search screen once they arrive, while a failed load is only logged.
 */
package com.ab.dictionaries

import com.ab.dictionaries.objects.WordItem
import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.L

internal class ExistingDbCallback(private val check: DatabaseCheckCallback) : Callback<Boolean> {
    override fun onResult(imported: Boolean) {
        if (imported) {
            check.activity.realmModel!!.getWords(object : Callback<List<WordItem>> {
                override fun onResult(wordItems: List<WordItem>) {
                    check.activity.getSearch()
                }
            })
        } else {
            L.log("ERROR", "toRealm false")
        }
    }
}
