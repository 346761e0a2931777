/*
 * Keeps a live list of dictionary entries in step with the search field. Each edit calls search,
 * which picks one of four RealmModel queries and passes it a callback. The callback refills the
 * shared wordItems list and refreshes the adapter, but only while the text it asked about is still
 * in the field. A tapped row is copied into a WordParcItem and handed to the activity as a
 * WordFragment. onViewCreated must run before search or the click handler, since it sets the
 * lateinit fields they read.
 */
package com.ab.dictionaries.fragments

import android.text.Editable
import android.text.TextWatcher
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ab.dictionaries.DictionariesApp
import com.ab.dictionaries.DictionaryActivity
import com.ab.dictionaries.R
import com.ab.dictionaries.adapters.WordsAdapter
import com.ab.dictionaries.objects.WordItem
import com.ab.dictionaries.objects.WordParcItem
import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.Constants
import com.ab.dictionaries.utils.RealmModel
import com.ab.dictionaries.utils.Utils

/**
 * Lists the entries whose word or accent word begins with the typed text, in the languages chosen
 * by the stored Constants.FILTER value; with no text, the first entries.
 */
class SearchFragment : BaseFragment(R.layout.fragment_search) {
    /**
     * The cast makes display reachable; hosting this fragment in any other activity throws
     * ClassCastException here.
     */
    internal lateinit var activity: DictionaryActivity
    private lateinit var searchText: EditText
    /**
     * Cleared and refilled in place by the search callback, and never reassigned after
     * onViewCreated; the click handler indexes it by adapter position.
     */
    internal lateinit var wordItems: MutableList<WordItem>
    internal lateinit var realmModel: RealmModel
    /**
     * Set before the first search call in onViewCreated, so the !! in the search callback holds
     * once the view exists.
     */
    private var wordsAdapter: WordsAdapter? = null

    override fun getTitle(): String = resources.getString(R.string.search)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = getActivity() as DictionaryActivity
        searchText = view.findViewById(R.id.search_text)
        val recyclerView = view.findViewById<RecyclerView>(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        wordItems = ArrayList()
        realmModel = RealmModel.with(this)

        // Every field of the tapped row is copied, so the opened word keeps its favorite and
        // history flags and times.
        wordsAdapter = WordsAdapter(context, wordItems, object : WordsAdapter.OnAbout {
            override fun onClick(v: View, position: Int) {
                // WordFragment formats the raw definition itself.
                val item = WordParcItem()
                item.id = wordItems[position].id
                item.word = wordItems[position].word
                item.accent_word = wordItems[position].accent_word
                item.definition = wordItems[position].definition
                item.isFav = wordItems[position].isFav
                item.fav_time = wordItems[position].fav_time
                item.isHistory = wordItems[position].isHistory
                item.history_time = wordItems[position].history_time
                activity.display(WordFragment.newInstance(item))
            }
        })
        recyclerView.adapter = wordsAdapter

        // Only afterTextChanged acts; each edit, even one that leaves the field empty, runs a new
        // search.
        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                search(s.toString())
            }
        })
        // Fills the list right away; with an empty field this is the start list (eight rows in
        // SearchTest).
        search(searchText.text.toString())
    }

    private fun search(text: String) {
        val callback = object : Callback<List<WordItem>> {
            override fun onResult(list: List<WordItem>) {
                // Results of an earlier text arrive again after later changes; only the current
                // text's are shown.
                if (text != searchText.text.toString()) return
                // Clear before addAll, so the rows are replaced rather than appended to.
                wordItems.clear()
                wordItems.addAll(list)
                wordsAdapter!!.notifyDataSetChanged()
            }
        }
        // toInt throws NumberFormatException if this entry is not a whole number. Empty text is
        // tested first, so the filter never narrows the start list. FILTER 1 (the filter_de button
        // in SettingsFragment) passes firstId and FILTER 2 (filter_bg) passes firstId - 1. Any
        // other value, 0 included, queries every language.
        val firstId = DictionariesApp.langs[2].toInt()
        when {
            text.isEmpty() -> realmModel.queryStartWords(callback)
            Utils.getInt(Constants.FILTER) == 1 -> realmModel.queryWordsFirstLang(firstId, text, callback)
            Utils.getInt(Constants.FILTER) == 2 -> realmModel.queryWordsLastLang(firstId - 1, text, callback)
            else -> realmModel.queryWords(text, callback)
        }
    }
}
