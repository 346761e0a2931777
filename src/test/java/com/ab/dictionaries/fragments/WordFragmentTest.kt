/*
 * Checks the word screen opened from search. Because JUnit makes a new instance per test, each
 * test gets a freshly started DictionaryActivity. The tests cover how the entry is shown and
 * recorded in history, the star that stores a favourite, and the popup that a tapped word in the
 * definition opens, with its play, share, star and close buttons. They also cover the toolbar's
 * play, share and up items and the back button. Stored favourites and history are read back
 * through answer(), which runs a RealmModel call that reports to a callback and returns what it
 * delivered.
 */
package com.ab.dictionaries.fragments

import android.view.View
import android.widget.TextView
import com.ab.dictionaries.DictionaryActivity
import com.ab.dictionaries.R
import com.ab.dictionaries.TestHost
import com.ab.dictionaries.TestHost.answer
import com.ab.dictionaries.objects.WordItem
import com.like.LikeButton
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WordFragmentTest {
    private val activity: DictionaryActivity = TestHost.start()

    /**
     * Ids of the stored favourites in date order, read after each star tap.
     */
    private fun favorites() = answer<List<WordItem>> { getFavoritesDate(it) }!!.map { it.id }

    /**
     * The play item must be hidden after opening the entry found by "къща" and shown after opening
     * "Haus".
     */
    private fun playShown() = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_play).isVisible

    @Test
    fun showsTheFormattedEntryAtTheStoredSizeAndRecordsItInHistory() {
        val view = TestHost.openFromSearch(activity, "Haus").requireView()
        // The accented word is shown with a combining acute (U+0301) after the a.
        assertEquals("Ha\u0301us", view.findViewById<TextView>(R.id.word).text.toString())
        val desc = view.findViewById<TextView>(R.id.desc)
        // The stored "( das) 1. къща 2. дом *** zu Hause - вкъщи" (see the share check below) is
        // shown with the bracket tidied, each sense on its own line, and *** turned into a line
        // starting with "-".
        assertEquals("(das) \n1. къща \n2. дом \n- zu Hause - вкъщи", desc.text.toString())
        // With no size chosen, the definition uses text_18, and opening the entry makes id 3 the
        // only history row.
        assertEquals(activity.resources.getDimension(R.dimen.text_18), desc.textSize)
        assertEquals(listOf(3), answer<List<WordItem>> { getHistoryDate(it) }!!.map { it.id })
    }

    @Test
    fun theStarLikesAndUnlikesTheEntry() {
        val star = TestHost.openFromSearch(activity, "Haus").requireView().findViewById<LikeButton>(R.id.star_button)
        star.performClick()
        TestHost.settle()
        assertTrue(star.isLiked)
        assertEquals(listOf(3), favorites())
        star.performClick()
        TestHost.settle()
        assertEquals(emptyList<Int>(), favorites())
    }

    @Test
    fun aTappedWordOpensThePopupWhoseButtonsWork() {
        val view = TestHost.openFromSearch(activity, "къща").requireView()
        assertFalse(playShown())
        val popup = view.findViewById<View>(R.id.map_filter_view)
        TestHost.tapWord(view.findViewById(R.id.desc), "Haus")
        assertEquals(View.VISIBLE, popup.visibility)
        assertEquals("Ha\u0301us", popup.findViewById<TextView>(R.id.word).text.toString())
        // Tapping "(ж.)" leaves the popup on Haus, so that tap does not replace the shown word.
        TestHost.tapWord(view.findViewById(R.id.desc), "(ж.)")
        assertEquals("Ha\u0301us", popup.findViewById<TextView>(R.id.word).text.toString())

        popup.findViewById<View>(R.id.play).performClick()
        assertEquals("Ha\u0301us", TestHost.speech().lastSpokenText)
        // Play speaks the popup's word with the speech engine set to German.
        assertEquals(Locale.GERMAN, TestHost.speech().currentLanguage)
        popup.findViewById<View>(R.id.share).performClick()
        // Share sends the accented word and the raw, unformatted definition, each followed by
        // \r\n.
        assertEquals("Ha\u0301us\r\n( das) 1. къща 2. дом *** zu Hause - вкъщи\r\n", TestHost.sharedText(activity))
        popup.findViewById<View>(R.id.star_button).performClick()
        TestHost.settle()
        assertEquals(listOf(3), favorites())
        popup.findViewById<View>(R.id.close).performClick()
        assertEquals(View.GONE, popup.visibility)
    }

    @Test
    fun theMenuPlaysAndSharesAndUpReturnsToTheList() {
        TestHost.openFromSearch(activity, "Haus")
        assertTrue(playShown())
        // The menu is used after leaveAndReturn(), and the speech engine must still not be shut
        // down afterwards.
        TestHost.leaveAndReturn()
        TestHost.menu(activity, R.id.action_play)
        assertEquals("Ha\u0301us", TestHost.speech().lastSpokenText)
        assertFalse(TestHost.speech().isShutdown)
        TestHost.menu(activity, R.id.action_share)
        assertTrue(TestHost.sharedText(activity).startsWith("Ha\u0301us\r\n"))
        TestHost.menu(activity, android.R.id.home)
        // Up removes the word fragment from R.id.content, and back does the same for a second
        // entry.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.content))
        TestHost.openFromSearch(activity, "Hund")
        activity.onBackPressed()
        TestHost.settle()
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.content))
    }
}
