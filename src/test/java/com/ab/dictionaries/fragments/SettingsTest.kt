/*
 * Drives the settings screen's radio buttons in a Robolectric-run DictionaryActivity and checks
 * that each choice reaches the rest of the app. The theme must show on the recreated activity and
 * on screens built afterwards, the text size on search rows and definitions, the search filter in
 * a stored preference, and the interface language in titles and strings. choose() is the shared
 * path: it clicks a button on the current activity's SettingsFragment, calls settle(), then
 * fetches TestHost.current() again, because a theme choice yields a new activity instance (the
 * dark test asserts dark !== first). The last test checks the help pager's page count and its last
 * page.
 */
package com.ab.dictionaries.fragments

import android.content.Intent
import android.util.TypedValue
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ab.dictionaries.DictionaryActivity
import com.ab.dictionaries.R
import com.ab.dictionaries.TestHost
import com.ab.dictionaries.TestHost.settle
import com.ab.dictionaries.activities.WordActivity
import com.ab.dictionaries.objects.WordParcItem
import com.ab.dictionaries.utils.Constants
import com.ab.dictionaries.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Looks the fragment up on TestHost.current() rather than on a kept reference, since an
     * earlier theme choice may have replaced the activity; callers checking the theme must use the
     * returned activity.
     */
    private fun choose(id: Int): DictionaryActivity {
        TestHost.fragment<SettingsFragment>(TestHost.current()).requireView().findViewById<RadioButton>(id).performClick()
        settle()
        return TestHost.current()
    }

    /**
     * TypedValue.data is nonzero when isLightTheme resolves to true, so a dark theme gives false
     * here.
     */
    private fun isLight(activity: AppCompatActivity) =
        TypedValue().also { activity.theme.resolveAttribute(R.attr.isLightTheme, it, true) }.data != 0

    /**
     * Builds a WordActivity straight from an Intent carrying a parcelled entry, without going
     * through search, so the theme check sees a screen created after the setting changed.
     */
    private fun wordScreen(): WordActivity {
        val item = WordParcItem().apply {
            id = 3
            accent_word = "Háus"
            definition = "( das) 1. къща"
        }
        return Robolectric.buildActivity(WordActivity::class.java, Intent().putExtra("word", item)).setup().get()
    }

    @Test
    fun darkThemeAppliesToTheRecreatedAndLaterScreensAndLightRestoresIt() {
        val first = TestHost.start()
        assertTrue(isLight(first))
        val dark = choose(R.id.theme_dark)
        assertTrue(dark !== first)
        assertFalse(isLight(dark))
        assertTrue(TestHost.fragment<SettingsFragment>(dark).requireView().findViewById<RadioButton>(R.id.theme_dark).isChecked)
        // A new WordActivity and a freshly started main activity must both come up dark, so the
        // choice has to be stored and not only applied to the recreated screen.
        assertFalse(isLight(wordScreen()))
        assertFalse(isLight(TestHost.start()))
        assertTrue(isLight(choose(R.id.theme_light)))
        assertTrue(isLight(wordScreen()))
    }

    @Test
    fun textSizeAndSearchLanguageChosenApplyToListsAndDefinitions() {
        val activity = TestHost.start()
        choose(R.id.size_large)
        choose(R.id.filter_bg)
        // The Bulgarian filter is stored as 2 under Constants.FILTER. With it, the German "Ha"
        // lists nothing, while the Cyrillic "к" still opens an entry.
        assertEquals(2, Utils.getInt(Constants.FILTER))
        activity.findViewById<EditText>(R.id.search_text).setText("Ha")
        settle()
        assertEquals(emptyList<String>(), TestHost.titles(TestHost.fragment<SearchFragment>(activity).requireView().findViewById(R.id.list)))
        val word = TestHost.openFromSearch(activity, "к").requireView()
        // The large size gives the definition text_24. After going back, the search row's title
        // also uses text_24 and its description text_20.
        assertEquals(activity.resources.getDimension(R.dimen.text_24), word.findViewById<TextView>(R.id.desc).textSize)
        activity.onBackPressed()
        settle()
        val row = TestHost.fragment<SearchFragment>(activity).requireView().findViewById<RecyclerView>(R.id.list).getChildAt(0)
        assertEquals(activity.resources.getDimension(R.dimen.text_24), row.findViewById<TextView>(R.id.title).textSize)
        assertEquals(activity.resources.getDimension(R.dimen.text_20), row.findViewById<TextView>(R.id.desc).textSize)
    }

    @Test
    fun theInterfaceLanguageChosenShowsAtOnceAndEnglishRestoresIt() {
        TestHost.start()
        // The activity returned by choose() already has its title in the chosen language, and
        // getString on it resolves German too.
        assertEquals("Suche", choose(R.id.lang_de).title)
        assertEquals("Einstellungen", TestHost.current().getString(R.string.settings))
        assertEquals("Търсене", choose(R.id.lang_bg).title)
        assertEquals("Search", choose(R.id.lang_en).title)
    }

    @Test
    fun theHelpTabSwipesThroughFivePages() {
        val pager = TestHost.fragment<HelpFragment>(TestHost.start()).requireView().findViewById<ViewPager>(R.id.pager)
        // Five pages. Setting currentItem to 4 selects the last one, and after settle() the
        // pager's children include that page, whose first child shows tut5.
        assertEquals(5, pager.adapter!!.count)
        pager.currentItem = 4
        settle()
        val texts = (0 until pager.childCount).map { (pager.getChildAt(it) as android.view.ViewGroup).getChildAt(0) as TextView }
        assertTrue(texts.any { it.text == pager.context.getString(R.string.tut5) })
    }
}
