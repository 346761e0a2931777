/*
 * Shows the stored word history as a list, opens a tapped entry in WordActivity, switches between
 * date and alphabetical order, and clears the history after a confirmation dialog. onViewCreated
 * builds the RecyclerView and a WordsAdapter over the shared wordItems list. The sort helpers and
 * the delete callback change that same list in place and then notify the adapter. The chosen order
 * is saved as an int under "history_alph_check" and read again in onCreateOptionsMenu, which also
 * starts the first load. The menu handlers use lateinit fields set in onViewCreated, so that
 * method must have run first.
 */
package com.ab.dictionaries.fragments

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ab.dictionaries.DictionaryActivity
import com.ab.dictionaries.R
import com.ab.dictionaries.activities.WordActivity
import com.ab.dictionaries.adapters.WordsAdapter
import com.ab.dictionaries.objects.WordItem
import com.ab.dictionaries.objects.WordParcItem
import com.ab.dictionaries.utils.Callback
import com.ab.dictionaries.utils.RealmModel
import com.ab.dictionaries.utils.Utils

class HistoryFragment : BaseFragment(R.layout.fragment_history_fav) {
    private var recyclerView: RecyclerView? = null
    internal lateinit var activity: DictionaryActivity
    /**
     * The adapter holds this list, so it is cleared and refilled in place rather than replaced,
     * keeping the adapter bound to the same instance.
     */
    internal lateinit var wordItems: MutableList<WordItem>
    internal var wordsAdapter: WordsAdapter? = null
    internal lateinit var realmModel: RealmModel
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    
    override fun getTitle(): String = resources.getString(R.string.history)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Keeps the soft keyboard hidden while the history list is on screen.
        getActivity()!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        
        // This cast throws if the host activity is not a DictionaryActivity.
        activity = getActivity() as DictionaryActivity
        
        recyclerView = view.findViewById(R.id.list)
        recyclerView!!.setHasFixedSize(true)
        mLinearLayoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = mLinearLayoutManager
        
        wordItems = ArrayList()
        realmModel = RealmModel.with(this)
        
        wordsAdapter = WordsAdapter(
            context,
            wordItems, object : WordsAdapter.OnAbout {
                // Copies the tapped WordItem field by field into a WordParcItem so that it can
                // travel as the "word" Intent extra; position indexes wordItems, so it must match
                // the adapter's current contents.
                override fun onClick(view: View, position: Int) {
                    val item = WordParcItem()
                    item.id = wordItems[position].id
                    item.accent_word = wordItems[position].accent_word
                    item.word = wordItems[position].word
                    // WordActivity formats the definition itself.
                    item.definition = wordItems[position].definition
                    item.fav_time = wordItems[position].fav_time
                    item.isFav = wordItems[position].isFav
                    item.isHistory = wordItems[position].isHistory
                    item.history_time = wordItems[position].history_time
                    
                    val intent = Intent(activity, WordActivity::class.java)
                    intent.putExtra("word", item)
                    activity.startActivity(intent)
                }
            })
        recyclerView!!.adapter = wordsAdapter
    }
    
    private fun getSortDate() {
        // The result replaces the whole list; getSortAlph below differs only in the query it asks
        // realmModel for.
        realmModel.getHistoryDate(object : Callback<List<WordItem>> {
            override fun onResult(list: List<WordItem>) {
                wordItems.clear()
                wordItems.addAll(list)
                wordsAdapter!!.notifyDataSetChanged()
            }
        })
    }
    
    private fun getSortAlph() {
        realmModel.getHistoryAlph(object : Callback<List<WordItem>> {
            override fun onResult(list: List<WordItem>) {
                wordItems.clear()
                wordItems.addAll(list)
                wordsAdapter!!.notifyDataSetChanged()
            }
        })
    }
    
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.history_fav_menu, menu)
        
        // 0 = sorted by date, 1 = sorted alphabetically
        if (Utils.getInt("history_alph_check") == 0) {
            menu.findItem(R.id.action_sort_date).isChecked = true
            getSortDate()
        } else {
            menu.findItem(R.id.action_sort_alph).isChecked = true
            getSortAlph()
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            // context!! throws if the fragment is no longer attached when the menu item is
            // handled.
            val alertDialog = AlertDialog.Builder(context!!).apply {
                setTitle(resources.getString(R.string.clear))
                setMessage(resources.getString(R.string.del_history))
                setPositiveButton(
                    resources.getString(R.string.ok)
                ) { dialog, which ->
                    dialog.cancel()
                    // The list is emptied only when the delete reports true; on false the shown
                    // items stay unchanged.
                    realmModel.deleteHistory(object : Callback<Boolean> {
                        override fun onResult(deleted: Boolean) {
                            if (deleted) {
                                wordItems.clear()
                                wordsAdapter!!.notifyDataSetChanged()
                            }
                        }
                    })
                }
                setNegativeButton(
                    resources.getString(R.string.cancel)
                ) { dialog, which -> dialog.cancel() }
            }
            
            alertDialog.show()
        }
        
        if (item.itemId == R.id.action_sort_alph) {
            // A tap on this item toggles between the two orders: for example, with 1 stored and
            // the item checked, the tap stores 0 and reloads by date.
            if (item.isChecked) {
                item.isChecked = false
                Utils.setInt("history_alph_check", 0)
                getSortDate()
            } else {
                item.isChecked = true
                Utils.setInt("history_alph_check", 1)
                getSortAlph()
            }
        }
        
        if (item.itemId == R.id.action_sort_date) {
            // This mirrors the alphabetical branch above, so a tap on a checked date item switches
            // to alphabetical order and stores 1.
            if (item.isChecked) {
                item.isChecked = false
                Utils.setInt("history_alph_check", 1)
                getSortAlph()
            } else {
                item.isChecked = true
                Utils.setInt("history_alph_check", 0)
                getSortDate()
            }
        }
        
        // Returns true for every item, including ids that none of the branches above handle.
        return true
    }
    
    companion object {
        fun newInstance(): HistoryFragment {
            return HistoryFragment()
        }
    }
    
}
