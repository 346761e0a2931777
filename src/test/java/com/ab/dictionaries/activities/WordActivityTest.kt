/*
 * Drives WordActivity the way the favorites tab opens it. open likes an entry, shows page 3, taps
 * that entry's row and builds WordActivity from the intent the tap started. The tests check the
 * shown entry, the star toggling favorites, the popup for a word tapped in the definition, speech,
 * sharing, up, and the ad requests logged under "Ads". ids reduces a RealmModel answer to entry
 * ids so lists compare by id.
 */
package com.ab.dictionaries.activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ab.dictionaries.R
import com.ab.dictionaries.TestHost
import com.ab.dictionaries.TestHost.answer
import com.ab.dictionaries.TestHost.settle
import com.ab.dictionaries.adapters.WordsAdapter
import com.ab.dictionaries.fragments.FavoritesFragment
import com.ab.dictionaries.objects.WordItem
import com.ab.dictionaries.objects.WordParcItem
import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.RealmModel
import com.ab.dictionaries.utils.Constants
import com.ab.dictionaries.utils.Utils
import com.like.LikeButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WordActivityTest {

    /**
     * answer is null when the callback has not run by the end of settle, and the !! fails the test
     * there.
     */
    private fun ids(call: RealmModel.(Callback<List<WordItem>>) -> Unit) =
        answer(call)!!.map { it.id }

    /**
     * Kept so leaveAndReturn can pause and resume this screen rather than the main one.
     */
    private lateinit var screen: ActivityController<WordActivity>

    /** Likes the entry, then opens it from the favorites tab. */
    private fun open(id: Int): WordActivity {
        val main = TestHost.start()
        main.realmModel!!.favWord(id, "1")
        // Page 3 is the Favorites tab, per the order TabTitlesTest checks.
        main.findViewById<ViewPager>(R.id.viewPagerHome).currentItem = 3
        settle()
        val list = TestHost.fragment<FavoritesFragment>(main).requireView().findViewById<RecyclerView>(R.id.list)
        // A laid-out child index is used as an adapter position, which holds only while the list
        // shows from its first row.
        list.getChildAt((0 until list.childCount).first { (list.adapter as WordsAdapter).getItem(it).id == id }).performClick()
        // Robolectric records started intents without launching them, so the screen is built here
        // from the captured intent.
        screen = Robolectric.buildActivity(WordActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        settle()
        return screen.get()
    }

    private fun playShown(activity: WordActivity) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_play).isVisible

    @Test
    fun showsTheFormattedLikedEntryAtTheStoredSizeAndRecordsItInHistory() {
        val activity = open(1)
        // U+0301 is the combining acute accent, placed after the stressed letter.
        assertEquals("A\u0301bend", activity.findViewById<TextView>(R.id.word).text.toString())
        val desc = activity.findViewById<TextView>(R.id.descBig)
        assertEquals("(der) вечер \n- guten Abend - добър вечер", desc.text.toString())
        // text_18 is the size expected for the text size a fresh start stores.
        assertEquals(activity.resources.getDimension(R.dimen.text_18), desc.textSize)
        assertTrue(activity.findViewById<LikeButton>(R.id.star_button).isLiked)
        // Opening the entry alone records it in history.
        assertEquals(listOf(1), ids { getHistoryDate(it) })
        assertTrue(playShown(activity))

        // The first click removes the like and the second adds it back; each is read back from
        // RealmModel.
        activity.findViewById<View>(R.id.star_button).performClick()
        settle()
        assertEquals(emptyList<Int>(), ids { getFavoritesDate(it) })
        activity.findViewById<View>(R.id.star_button).performClick()
        settle()
        assertEquals(listOf(1), ids { getFavoritesDate(it) })
    }

    @Test
    fun aTappedWordOpensThePopupWithoutPlayForABulgarianEntry() {
        val activity = open(1)
        val popup = activity.findViewById<View>(R.id.map_filter_view)
        TestHost.tapWord(activity.findViewById(R.id.descBig), "вечер")
        assertEquals(View.VISIBLE, popup.visibility)
        assertEquals("ве\u0301чер", popup.findViewById<TextView>(R.id.word).text.toString())
        // Play stays hidden for the Bulgarian word, unlike the German entry's toolbar play item.
        assertEquals(View.GONE, popup.findViewById<View>(R.id.play).visibility)
        popup.findViewById<View>(R.id.share).performClick()
        // Shared text ends each line with "\r\n".
        assertEquals("ве\u0301чер\r\n( ж.) Abend\r\n", TestHost.sharedText(activity))
        popup.findViewById<View>(R.id.star_button).performClick()
        settle()
        // Sorted so the check does not depend on the order of the date query; 66812 is the tapped
        // word's entry.
        assertEquals(listOf(66812, 1), ids { getFavoritesDate(it) }.sortedDescending())
        popup.findViewById<View>(R.id.close).performClick()
        assertEquals(View.GONE, popup.visibility)
    }

    @Test
    fun theMenuSpeaksInTheEntrysLanguageSharesAndUpFinishes() {
        val activity = open(1)
        // Pausing and resuming first checks that the speech engine is still usable afterwards (not
        // shut down).
        TestHost.leaveAndReturn(screen)
        TestHost.menu(activity, R.id.action_play)
        assertEquals("A\u0301bend", TestHost.speech().lastSpokenText)
        assertFalse(TestHost.speech().isShutdown)
        assertEquals(Locale.GERMAN, TestHost.speech().currentLanguage)
        TestHost.menu(activity, R.id.action_share)
        // Unlike the shown definition, the shared form has a space after "(" and " *** " where the
        // shown text breaks the line.
        assertEquals("A\u0301bend\r\n( der) вечер *** guten Abend - добър вечер\r\n", TestHost.sharedText(activity))
        TestHost.menu(activity, android.R.id.home)
        assertTrue(activity.isFinishing)
        // open starts a new main screen; entry 66815 hides the play item.
        assertFalse(playShown(open(66815)))
    }

    @Test
    fun bannersAreRequestedAndEveryThirdOpeningRequestsAnInterstitial() {
        val main = TestHost.start()
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg == "banner: no fill" })
        ShadowLog.clear()
        // Only id, accent_word and definition are set, as much as a WordActivity needs to be built
        // here.
        val word = WordParcItem().apply {
            id = 4
            accent_word = "Hund"
            definition = "куче"
        }
        // Three direct launches from intents, without the favorites tab.
        repeat(3) { Robolectric.buildActivity(WordActivity::class.java, Intent().putExtra("word", word)).setup() }
        settle()
        // The ADMOB counter is back at 0 after the third opening. The logs hold one banner per
        // screen and one interstitial, sorted so their order does not matter.
        assertEquals(0, Utils.getInt(Constants.ADMOB))
        assertEquals(List(3) { "banner: no fill" } + "interstitial: no fill", ShadowLog.getLogsForTag("Ads").map { it.msg }.sorted())
    }
}
