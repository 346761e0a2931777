/*
 * Shows the saved favorite words in a vertical list and lets the user re-sort or clear them from
 * the options menu. onViewCreated builds the list, the RealmModel and a WordsAdapter that reads
 * the same wordItems instance, so every load replaces that list's contents in place and then
 * notifies the adapter. Data is first fetched from onCreateOptionsMenu, which picks the date or
 * alphabetical query from the stored "fav_alph_check" value, so the view must exist before the
 * menu is built. Tapping a row opens WordActivity with a parcelable copy of that row.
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

class FavoritesFragment : BaseFragment(R.layout.fragment_history_fav) {
    /**
     * Set in onViewCreated by casting the host, so this fragment must be attached to a
     * DictionaryActivity or the cast throws.
     */
    internal lateinit var activity: DictionaryActivity
    private var mLinearLayoutManager: LinearLayoutManager? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Handed to WordsAdapter by reference; the loaders clear and refill it rather than reassigning
     * it, so the adapter keeps reading the current data.
     */
    internal lateinit var wordItems: MutableList<WordItem>
    internal lateinit var realmModel: RealmModel
    private var wordsAdapter: WordsAdapter? = null

    override fun getTitle() = resources.getString(R.string.fav)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(container: View, savedInstanceState: Bundle?) {
        super.onViewCreated(container, savedInstanceState)
        // Keeps the soft keyboard hidden whenever this screen's window gets focus.
        getActivity()!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        activity = getActivity() as DictionaryActivity

        recyclerView = container.findViewById(R.id.list)
        recyclerView!!.setHasFixedSize(true)
        mLinearLayoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = mLinearLayoutManager
        // Starts empty; rows appear only after onCreateOptionsMenu runs one of the sort queries.
        wordItems = arrayListOf()

        realmModel = RealmModel.with(this)

        // The click position is used as an index into wordItems, so it must come from this
        // adapter, which was built on that same list.
        wordsAdapter = WordsAdapter(context, wordItems, object : WordsAdapter.OnAbout {
            override fun onClick(view: View, position: Int) {
                // Copies the tapped row into a WordParcItem so it can travel as the "word" intent
                // extra; WordActivity formats the definition itself.
                val item = WordParcItem().apply {
                    id = wordItems[position].id
                    accent_word = wordItems[position].accent_word
                    word = wordItems[position].word
                    definition = wordItems[position].definition
                    fav_time = wordItems[position].fav_time
                    isFav = wordItems[position].isFav
                    isHistory = wordItems[position].isHistory
                    history_time = wordItems[position].history_time
                }

                val intent = Intent(activity, WordActivity::class.java)
                intent.putExtra("word", item)
                activity.startActivity(intent)
            }
        })
        recyclerView!!.adapter = wordsAdapter
    }

    companion object {

        fun newInstance() = FavoritesFragment()
    }

    /**
     * Loads favorites in date order and swaps them into wordItems; notifyDataSetChanged redraws
     * every row because the whole list may change.
     */
    private fun getSortDate(){
        realmModel.getFavoritesDate(object : Callback<List<WordItem>> {
            override fun onResult(list: List<WordItem>) {
                wordItems.clear()
                wordItems.addAll(list)
                wordsAdapter!!.notifyDataSetChanged()
            }
        })
    }

    /**
     * Same flow as getSortDate, but using the alphabetical query.
     */
    private fun getSortAlph(){
        realmModel.getFavoritesAlph(object : Callback<List<WordItem>> {
            override fun onResult(list: List<WordItem>) {
                wordItems.clear()
                wordItems.addAll(list)
                wordsAdapter!!.notifyDataSetChanged()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.history_fav_menu, menu)

        // A stored 0 means date order and any other value means alphabetical; for example, a
        // stored 1 checks the alphabetical item and loads through getSortAlph.
        if(Utils.getInt("fav_alph_check") == 0){
            menu.findItem(R.id.action_sort_date).isChecked = true
            getSortDate()
        }
        else {
            menu.findItem(R.id.action_sort_alph).isChecked = true
            getSortAlph()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            // Asks for confirmation before removing every favorite; context!! throws if the
            // fragment is no longer attached.
            val builder = AlertDialog.Builder(context!!)
            builder.setTitle(resources.getString(R.string.clear))
            builder.setMessage(resources.getString(R.string.del_fav))
            builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
                dialog.cancel()
                realmModel.deleteFavorites(object : Callback<Boolean> {
                    override fun onResult(deleted: Boolean) {
                        // The on-screen list is emptied only when the store reports success, so a
                        // failed delete leaves the rows visible.
                        if (deleted){
                            wordItems.clear()
                            wordsAdapter!!.notifyDataSetChanged()
                        }
                    }
                })
            }
            builder.setNegativeButton(resources.getString(R.string.cancel)) { dialogInterface, i -> dialogInterface.cancel() }
            builder.show()
        }

        // Tapping a sort item flips its own check, stores the matching flag and reloads. For
        // example, with date checked (flag 0), tapping the alphabetical item checks it, stores 1
        // and runs getSortAlph; tapping it again unchecks it, stores 0 and returns to date order.
        if (item.itemId == R.id.action_sort_alph) {
            if (item.isChecked){
                item.isChecked = false
                Utils.setInt("fav_alph_check", 0)
                getSortDate()
            } else {
                item.isChecked = true
                Utils.setInt("fav_alph_check", 1)
                getSortAlph()
            }
        }

        // Mirrors the alphabetical branch: unchecking date order switches to alphabetical (flag
        // 1), and checking it switches back to date (flag 0).
        if (item.itemId == R.id.action_sort_date) {
            if (item.isChecked){
                item.isChecked = false
                Utils.setInt("fav_alph_check", 1)
                getSortAlph()
            }
            else {
                item.isChecked = true
                Utils.setInt("fav_alph_check", 0)
                getSortDate()
            }
        }

        return false
    }
}
