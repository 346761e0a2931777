package com.ab.dictionaries

import android.Manifest
import android.content.pm.PackageManager
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ab.dictionaries.fragments.SearchFragment
import com.ab.dictionaries.fragments.WordFragment
import com.ab.dictionaries.objects.WordItem
import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.RealmModel
import com.ab.dictionaries.utils.Utils
import com.kobakei.ratethisapp.RateThisApp
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowTextToSpeech
import org.junit.Assert.assertEquals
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
        DictionaryActivity::class.java.getDeclaredField("mPrefs").set(null, null)
        RateThisApp::class.java.getDeclaredField("config").apply { isAccessible = true }.set(null, RateThisApp.Config(7, 10))
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    private lateinit var controller: ActivityController<DictionaryActivity>

    /** The main screen now, after any recreation. */
    fun current(): DictionaryActivity = controller.get()

    /** Launches the main screen, allows storage at the prompt and waits until the screen settles. */
    fun start(allow: Boolean = true): DictionaryActivity {
        newProcess()
        controller = Robolectric.buildActivity(DictionaryActivity::class.java).setup()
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
            override fun onResult(result: T) {
                answer = result
            }
        })
        settle()
        return answer
    }

    /** Every stored entry. */
    fun words(): List<WordItem> = ArrayList(answer<List<WordItem>> { getWords(it) }!!)

    inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** The titles of a word list's rows. */
    fun titles(list: RecyclerView): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }

    /** Types into the search tab and taps the first row found. */
    fun openFromSearch(activity: DictionaryActivity, text: String): WordFragment {
        activity.findViewById<EditText>(R.id.search_text).setText(text)
        settle()
        fragment<SearchFragment>(activity).requireView().findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        settle()
        return activity.supportFragmentManager.findFragmentById(R.id.content) as WordFragment
    }

    /** Taps a word of a definition, as LinkMovementMethod does: the word's span is selected and clicked. */
    fun tapWord(view: TextView, word: String) {
        val text = view.text as Spannable
        val span = text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)).trim() == word }
        Selection.setSelection(text, text.getSpanStart(span), text.getSpanEnd(span))
        span.onClick(view)
        settle()
    }

    /** Chooses an item of the screen's toolbar menu, or its up button for android.R.id.home. */
    fun menu(activity: Activity, id: Int) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        if (id == android.R.id.home) (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        else toolbar.menu.performIdentifierAction(id, 0)
        settle()
    }

    /** The text that the last share chooser carries. */
    fun sharedText(activity: Activity): String {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** The last speech engine that the app made. */
    fun speech(): ShadowTextToSpeech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /** The user leaves the app for a moment and comes back to the screen. */
    fun leaveAndReturn(screen: ActivityController<*> = controller) {
        screen.pause().stop().restart().resume()
        settle()
    }

    /** Runs the main looper in small steps, so that posted work and frames all get their turn. */
    fun settle() {
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }
}
