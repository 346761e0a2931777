/*
 * Takes the answer to whether the word store already holds entries, hides the tabs behind a
 * running loading animation, and then either opens the search screen or fills the store first.
 * With no local database file it copies and unpacks the packaged one and passes control to
 * ImportDoneCallback; otherwise it passes control to ExistingDbCallback. Both of those reach the
 * activity through this object's activity field.
 */
package com.ab.dictionaries

import android.view.View
import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.Utils
import kotlinx.android.synthetic.main.activity_dictionary.*
import java.io.IOException

internal class DatabaseCheckCallback (internal val activity: DictionaryActivity) : Callback<Boolean> {

    override fun onResult(hasWords: Boolean) {
        activity.tabLayout.visibility = View.GONE
        activity.progressView.visibility = View.VISIBLE
        activity.progressView.setImageDrawable(activity.apngDrawable)
        activity.apngDrawable.start()

        if (!hasWords) {
            // With no database file, the packaged one is copied and unzipped before importing; a
            // failed copy or unzip stops the animation but leaves the tabs hidden.
            if (!Utils.checkDbExist(activity)) {
                try {
                    Utils.copydatabase(activity)
                    if (Utils.unpackZip()) {
                        activity.realmModel!!.toRealm(ImportDoneCallback(this))
                    } else {
                        activity.progressView.visibility = View.GONE
                        activity.apngDrawable.stop()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    activity.progressView.visibility = View.GONE
                    activity.apngDrawable.stop()
                }

            } else {
                activity.realmModel!!.toRealm(ExistingDbCallback(this))
            }
        } else {
            // Words are already stored, so getSearch stops the animation and brings the tabs back.
            activity.getSearch()
        }
    }
}
