/*
 * Checks the toolbar title through tab changes, an opened entry and a change of interface
 * language. tabTitles selects each of the five tabs in turn and reads the toolbar after settling.
 * Choosing German recreates the screen, so later checks use TestHost.current rather than the first
 * activity.
 */
package com.ab.dictionaries

import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import com.ab.dictionaries.TestHost.settle
import com.ab.dictionaries.fragments.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabTitlesTest {

    /**
     * settle after each select lets the page switch and title update finish before the toolbar is
     * read.
     */
    private fun tabTitles(activity: DictionaryActivity) = (0 until 5).map {
        activity.tabLayout.getTabAt(it)!!.select()
        settle()
        activity.findViewById<Toolbar>(R.id.toolbar).title.toString()
    }

    @Test
    fun theToolbarShowsTheSelectedTabsTitleAndTheWordViewsWhileItIsOpen() {
        val activity = TestHost.start()
        assertEquals(listOf("Help", "Settings", "Search", "Favorites", "History"), tabTitles(activity))
        activity.tabLayout.getTabAt(2)!!.select()
        // Opening Haus (id 3) also rebuilds the tabs, through the database check's listener.
        for (text in listOf("Hu", "Ha")) {
            TestHost.openFromSearch(activity, text)
            // The title stays empty while the entry is open; up restores the Search tab's title.
            assertEquals("", activity.findViewById<Toolbar>(R.id.toolbar).title.toString())
            TestHost.menu(activity, android.R.id.home)
            assertEquals("Search", activity.findViewById<Toolbar>(R.id.toolbar).title.toString())
        }
        // The click stores LANG, which recreates the activity; the old reference keeps its English
        // tabs.
        TestHost.fragment<SettingsFragment>(activity).requireView().findViewById<RadioButton>(R.id.lang_de).performClick()
        settle()
        val german = TestHost.current()
        assertEquals(listOf("Hilfe", "Einstellungen", "Suche", "Favoriten", "Verlauf"), tabTitles(german))
        // The screen before the change still listens for Haus, and rebuilds its tabs unshown.
        TestHost.openFromSearch(german, "Ha")
        assertEquals("", german.findViewById<Toolbar>(R.id.toolbar).title.toString())
    }
}
