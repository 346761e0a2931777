/*
 * One scenario, checkTab, runs for the favorites tab (page 3) and the history tab (page 4), each
 * with the RealmModel call that marks an entry for that tab. It marks entries 1 and 8 just over a
 * second apart and checks date order, newest first. It then checks alphabetical order from the
 * menu and its stored key, and that a tapped row starts WordActivity with that entry. Last come
 * the delete dialog's cancel and confirm, and a later mark refilling the emptied list.
 */
package com.ab.dictionaries.fragments

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ab.dictionaries.DictionaryActivity
import com.ab.dictionaries.R
import com.ab.dictionaries.TestHost
import com.ab.dictionaries.TestHost.settle
import com.ab.dictionaries.TestHost.titles
import com.ab.dictionaries.activities.WordActivity
import com.ab.dictionaries.objects.WordParcItem
import com.ab.dictionaries.utils.RealmModel
import com.ab.dictionaries.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The favorites and the history tab: the same menu and list rules, each over its own flag. */
@RunWith(RobolectricTestRunner::class)
class FavoritesHistoryTest {

    private fun checkTab(tab: Int, sortKey: String, mark: RealmModel.(Int) -> Unit) {
        val activity: DictionaryActivity = TestHost.start()
        activity.realmModel!!.mark(1)
        // Gives entry 8 a later time than entry 1, so date order is fixed: Wasser (8) above Abend
        // (1).
        Thread.sleep(1100)
        activity.realmModel!!.mark(8)
        settle()
        activity.findViewById<ViewPager>(R.id.viewPagerHome).currentItem = tab
        settle()
        // Picks the fragment by tab index, relying on the manager listing the BaseFragments in tab
        // order.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<BaseFragment>()[tab]
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.list)
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals(listOf("Wa\u0301sser", "A\u0301bend"), titles(list))
        // Date order is the checked sort at a fresh start.
        assertTrue(menu.findItem(R.id.action_sort_date).isChecked)

        TestHost.menu(activity, R.id.action_sort_alph)
        assertEquals(listOf("A\u0301bend", "Wa\u0301sser"), titles(list))
        // Alphabetical order is stored as 1 under the tab's own key.
        assertEquals(1, Utils.getInt(sortKey))
        assertTrue(menu.findItem(R.id.action_sort_alph).isChecked)

        // After the alphabetical sort, row 1 is Wasser, entry 8.
        list.getChildAt(1).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(WordActivity::class.java.name, opened.component!!.className)
        val item = opened.getParcelableExtra<WordParcItem>("word")!!
        assertEquals(listOf(8, "( das) вода"), listOf(item.id, item.definition))

        TestHost.menu(activity, R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(2, list.adapter!!.itemCount)
        TestHost.menu(activity, R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(0, list.adapter!!.itemCount)
        // Switching back to date order after the clear still lists nothing.
        TestHost.menu(activity, R.id.action_sort_date)
        assertEquals(0, list.adapter!!.itemCount)
        // Marking again refills the open tab with one row without reselecting it.
        activity.realmModel!!.mark(8)
        settle()
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun favoritesListTheLikedWordsSortedByTheMenuAndTheDeleteClearsThem() =
        checkTab(3, "fav_alph_check") { favWord(it, "1") }

    @Test
    fun historyListsTheOpenedWordsSortedByTheMenuAndTheDeleteClearsThem() =
        checkTab(4, "history_alph_check") { historyWord(it, "1") }
}
