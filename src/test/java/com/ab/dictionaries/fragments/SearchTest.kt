/*
 * Types into the search tab's field and checks the rows listed after settling. It checks the eight
 * start rows, the rows whose word begins with the typed text, and how the stored FILTER value
 * narrows them. setText fires SearchFragment's text watcher, so each setText runs a new search.
 */
package com.ab.dictionaries.fragments

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ab.dictionaries.R
import com.ab.dictionaries.TestHost
import com.ab.dictionaries.TestHost.settle
import com.ab.dictionaries.TestHost.titles
import com.ab.dictionaries.utils.Constants
import com.ab.dictionaries.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Test
    fun typingListsTheEntriesThatBeginWithTheTextAndATapOpensOne() {
        val activity = TestHost.start()
        val list = TestHost.fragment<SearchFragment>(activity).requireView().findViewById<RecyclerView>(R.id.list)
        // With an empty field the start query fills eight rows.
        assertEquals(8, list.adapter!!.itemCount)
        activity.findViewById<EditText>(R.id.search_text).setText("к")
        settle()
        // A Cyrillic "к" matches three entries; the titles show the accented forms.
        assertEquals(listOf("къ́ща", "ку́че", "ко́тка"), titles(list))
        val word = TestHost.openFromSearch(activity, "Ha")
        assertEquals("Ha\u0301us", word.requireView().findViewById<TextView>(R.id.word).text.toString())
    }

    @Test
    fun theStoredFilterLimitsTheResultsToOneLanguage() {
        val activity = TestHost.start()
        val field = activity.findViewById<EditText>(R.id.search_text)
        val list = TestHost.fragment<SearchFragment>(activity).requireView().findViewById<RecyclerView>(R.id.list)
        // The filter is stored before the text is set, since search reads FILTER only when it
        // runs.
        val found = { filter: Int, text: String ->
            Utils.setInt(Constants.FILTER, filter)
            field.setText(text)
            settle()
            titles(list)
        }
        assertEquals(listOf("ве́чер", "вода́"), found(2, "в"))
        // Setting the same "в" again still searches anew, and the new filter 1 leaves no rows.
        assertEquals(emptyList<String>(), found(1, "в"))
        assertEquals(listOf("Ha\u0301us"), found(1, "Ha"))
        assertEquals(emptyList<String>(), found(2, "Ha"))
        // Filter 0 searches every language, giving the same two rows as filter 2 for this text.
        assertEquals(listOf("ве́чер", "вода́"), found(0, "в"))
    }
}
