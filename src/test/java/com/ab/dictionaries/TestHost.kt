package com.ab.dictionaries

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import com.ab.dictionaries.objects.WordItem
import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.RealmModel
import com.ab.dictionaries.utils.Utils
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * What the device and a fresh process do for the app under Robolectric: static state starts anew
 * for each test, Picasso's provider exists, and the user answers the storage prompt.
 */
object TestHost {
    private val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A new process: the statics that the last test's app left behind are set as a fresh start sets them. */
    fun newProcess() {
        (Class.forName("io.realm.RealmStore").getDeclaredField("OPEN").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        RealmModel::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Utils.databasePath = DictionariesApp.cacheDirMy + "/"
        DictionaryActivity.mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("dictionary_prefs", Context.MODE_PRIVATE)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Launches the main screen, allows storage at the prompt and waits until the screen settles. */
    fun start(allow: Boolean = true): DictionaryActivity {
        newProcess()
        val controller: ActivityController<DictionaryActivity> = Robolectric.buildActivity(DictionaryActivity::class.java).setup()
        val activity = controller.get()
        val request = shadowOf(activity).lastRequestedPermission
        if (request != null) {
            if (allow) shadowOf(activity.application).grantPermissions(*STORAGE)
            val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        }
        settle()
        return activity
    }

    /** What a RealmModel call answers once the main looper has run. */
    fun <T> answer(call: RealmModel.(Callback<T>) -> Unit): T? {
        var answer: T? = null
        RealmModel.with(RuntimeEnvironment.getApplication()).call(object : Callback<T> {
            override fun t(t: T) {
                answer = t
            }
        })
        settle()
        return answer
    }

    /** Every stored entry. */
    fun words(): List<WordItem> = ArrayList(answer<List<WordItem>> { getWords(it) }!!)

    /** Runs the main looper in small steps, so that posted work and frames all get their turn. */
    fun settle() {
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }
}
