/*
 * Application base class whose onCreate fills static fields with values from the subclass's
 * getDir, getLangs and isPro, then sets up the default Realm and the locale controller. Read langs
 * and cacheDirMy only after onCreate has run.
 */
package com.ab.dictionaries

import android.app.Application
import android.content.Context
import android.os.Handler
import android.widget.Toast
import com.ab.dictionaries.utils.L
import com.ab.dictionaries.utils.LocaleController
import io.realm.Realm
import io.realm.RealmConfiguration

abstract class DictionariesApp : Application() {

    init {
        // Set at construction, so instance exists before onCreate.
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        cacheDirMy = getDir(applicationContext)
        val langs = getLangs(applicationContext)
        // Trailing empty pieces are dropped, so "en_ru_" gives ["en", "ru"].
        DictionariesApp.langs = langs.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        isPro = isPro(applicationContext)
        L.log("DictionariesApp", "cacheDir = $cacheDir")
        L.log("DictionariesApp", "isPro = $isPro")
        Realm.init(this)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder()
                .name("default.realm")
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build())
        LocaleController.init()
    }

    abstract fun getDir(context: Context): String

    abstract fun getLangs(context: Context): String

    abstract fun isPro(context: Context): Boolean

    companion object {
        @JvmStatic
        var isPro: Boolean = false
        lateinit var langs: Array<String>
        @JvmStatic
        lateinit var cacheDirMy: String
        var instance: DictionariesApp? = null
            private set
        /**
         * Handler() binds to the looper of the thread that first uses the companion.
         */
        val HANDLER: Handler = Handler()

        private var localizationChange = 0

        fun isLocalizationChange(): Boolean {
            return localizationChange > 0
        }

        // Cycles the counter through 0, 1, 2
        fun setLocalizationChange() {
            // Starting at 0, two calls give 2, and a third wraps to 0, where isLocalizationChange
            // returns false.
            localizationChange++
            if (localizationChange > 2) localizationChange = 0
        }

        fun showToast(text: String, isLong: Boolean) {
            // Posting lets any thread call this, while the toast is shown on HANDLER's thread.
            HANDLER.post {
                if (isLong)
                    Toast.makeText(instance, text, Toast.LENGTH_LONG).show()
                else
                    Toast.makeText(instance, text, Toast.LENGTH_SHORT).show()
            }
        }
    }


}
