/*
 * Loads, queries and updates WordItem records in one Realm instance for a dictionary. Data comes
 * in through toRealm, which parses a pipe-separated CSV into rows in a background transaction and
 * then deletes the source directory, or through setWords. Query methods run asynchronously and
 * pass their results to a Callback from a change listener. Realm keeps such listeners attached, so
 * the callback can run again whenever matching data changes; the two delete methods detach theirs
 * before writing. Favorites and history are string flags, "1" or "0", each paired with a timestamp
 * string, and one shared instance is handed out by the companion's with() methods.
 */
package com.ab.dictionaries.utils

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.fragment.app.Fragment
import com.ab.dictionaries.objects.WordItem
import io.realm.Realm
import io.realm.Sort
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date

class RealmModel constructor(application: Application) {

    /**
     * Realm instances are bound to the thread that opened them, so the synchronous methods below
     * must run on the thread that first called with().
     */
    val realm: Realm = Realm.getDefaultInstance()

    /**
     * Looks for the record with id 3 and reports true if it exists. Because the listener stays
     * attached, the callback can run again after later writes, for example once toRealm commits.
     */
    fun hasWords(callback: Callback<Boolean>) {
        realm.where(WordItem::class.java)
            .equalTo("id", 3)
            .findAllAsync()
            .addChangeListener { words ->
                if (words.size > 0) {
                    callback.onResult(true)
                } else {
                    callback.onResult(false)
                }
            }
    }

    /**
     * Reads mydictionary.csv under Utils.databasePath in a background Realm and inserts one
     * WordItem per data row. After the commit it deletes that directory and reports true; any
     * failure inside the transaction reports false instead.
     */
    fun toRealm(callback: Callback<Boolean>) {

        realm.executeTransactionAsync(Realm.Transaction { realm ->

            try {
                val file = BufferedReader(
                    InputStreamReader(

                        FileInputStream(
                            Utils.databasePath + "mydictionary.csv"
                        )
                    )
                )
                val worditem = WordItem()
                // use closes the reader even when readLines throws, and the whole file is held in
                // memory before any row is parsed.
                val lines = file.use { br -> br.readLines() }
                for (line in lines) {
                    // The pipe is escaped because split takes a regex here. Empty fields are kept, so
                    // "7|a|b|" yields four fields, the last one empty.
                    val raw = line.split("\\|".toRegex()).toTypedArray()

                    // The header row, whose first field is "_id", and empty lines are skipped. The
                    // row "12|cat|cát|animal" stores id 12, word "cat", accent word "cát" and
                    // definition "animal", with both flags and both times set to "0". A row with
                    // fewer than four fields, or a non-numeric id, throws and fails the
                    // transaction.
                    if (raw[0] != "_id" && raw[0].isNotEmpty()) {
                        worditem.id = Integer.valueOf(raw[0])
                        worditem.word = raw[1]
                        worditem.accent_word = raw[2]
                        worditem.definition = raw[3]
                        worditem.setFav("0")
                        worditem.setFav_time("0")
                        worditem.setHistory("0")
                        worditem.setHistory_time("0")
                        realm.insert(worditem)
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // Rethrown so that the transaction fails and OnError reports it.
                throw e
            }

        }, Realm.Transaction.OnSuccess {
            // Runs only after a successful commit, so on failure the CSV is left in place.
            deleteDirectory(File(Utils.databasePath))
            callback.onResult(true)
        }, Realm.Transaction.OnError {
            L.log("ERROR", "FAILED")
            callback.onResult(false)
        })
    }


    fun getWords(callback: Callback<List<WordItem>>) {
        realm.where(WordItem::class.java)
            .findAllAsync()
            .addChangeListener { words ->
                callback.onResult(words)
            }
    }

    /**
     * The bound is strict: count 50 returns ids up to 49.
     */
    fun getWordsCouple(count: Int, callback: Callback<List<WordItem>>) {
        realm.where(WordItem::class.java)
            .lessThan("id", count)
            .findAllAsync()
            .addChangeListener { words ->
                callback.onResult(words)
            }
    }

    fun getFavoritesAlph(callback: Callback<List<WordItem>>) {
        realm.where(WordItem::class.java)
            .equalTo("isFav", "1")
            .sort("accent_word", Sort.ASCENDING)
            .findAllAsync()
            .addChangeListener { words ->
                callback.onResult(words)
            }
    }

    /**
     * fav_time is stored as "yyyy-MM-dd HH:mm:ss" text, so a descending string sort puts the
     * newest favorites first.
     */
    fun getFavoritesDate(callback: Callback<List<WordItem>>) {
        realm.where(WordItem::class.java)
            .equalTo("isFav", "1")
            .sort("fav_time", Sort.DESCENDING)
            .findAllAsync()
            .addChangeListener { words ->
                callback.onResult(words)
            }
    }

    /**
     * Uses the same text-sortable timestamp as the favorites, so the latest history entries come
     * first.
     */
    fun getHistoryDate(callback: Callback<List<WordItem>>) {
        realm.where(WordItem::class.java)
            .equalTo("isHistory", "1")
            .sort("history_time", Sort.DESCENDING)
            .findAllAsync()
            .addChangeListener { words ->
                callback.onResult(words)
            }
    }

    fun getHistoryAlph(callback: Callback<List<WordItem>>) {
        realm.where(WordItem::class.java)
            .equalTo("isHistory", "1")
            .sort("accent_word", Sort.ASCENDING)
            .findAllAsync()
            .addChangeListener { words ->
                callback.onResult(words)
            }
    }

    /**
     * Clears the flag and time of every history entry. The callback is invoked inside the write
     * transaction, before it commits.
     */
    fun deleteHistory(callback: Callback<Boolean>) {
        realm.where(WordItem::class.java)
            .equalTo("isHistory", "1")
            .sort("history_time", Sort.DESCENDING)
            .findAllAsync()
            .addChangeListener { history_words ->
                if (history_words != null) {
                    // Removed first, so that history added later is not cleared as well.
                    history_words.removeAllChangeListeners()
                    realm.executeTransaction { realm ->
                        for (word in history_words) {
                            if (word != null) {
                                word.setHistory("0")
                                word.setHistory_time("")
                            }
                        }
                        callback.onResult(true)
                    }
                }
            }
    }

    fun deleteFavorites(callback: Callback<Boolean>) {
        realm.where(WordItem::class.java)
            .equalTo("isFav", "1")
            .sort("fav_time", Sort.DESCENDING)
            .findAllAsync()
            .addChangeListener { fav_words ->
                if (fav_words != null) {
                    // This is the same detach step as in deleteHistory.
                    fav_words.removeAllChangeListeners()
                    realm.executeTransaction { realm ->
                        for (word in fav_words) {
                            if (word != null) {
                                word.setFav("0")
                                word.setFav_time("")
                            }
                        }
                        callback.onResult(true)
                    }
                }
            }
    }

    /**
     * Writes synchronously on the caller's thread. A fav of "0" clears the time, and any other
     * value stamps the current time. An id that matches no record changes nothing.
     */
    fun favWord(id: Int, fav: String) {
        // Formatted before the transaction, so the stamp reflects the time of the call, in the
        // default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val mydate = dateFormat.format(Date())
        realm.executeTransaction { realm ->
            val word = realm.where(WordItem::class.java).equalTo("id", id).findFirst()
            if (word != null) {
                word.setFav(fav)
                if (fav == "0") {
                    word.setFav_time("")
                }
                else {
                    word.setFav_time(mydate)
                }
            }
        }
    }

    /**
     * Works like favWord but runs in the background with no callback, so a read made straight
     * after the call may not see the change yet.
     */
    fun historyWord(id: Int, history: String) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val mydate = dateFormat.format(Date())
        realm.executeTransactionAsync(Realm.Transaction { realm ->
            val word = realm.where(WordItem::class.java)
                .equalTo("id", id)
                .findFirst()
            if (word != null) {
                word.setHistory(history)
                if (history == "0") {
                    word.setHistory_time("")
                } else {
                    word.setHistory_time(mydate)
                }
            }
        })
    }

    /**
     * Writes the whole list in one background transaction. The callback gets true on commit, or
     * false after the error message is logged.
     */
    fun setWords(words: List<WordItem>, callback: Callback<Boolean>) {
        realm.executeTransactionAsync(Realm.Transaction {
            it.insertOrUpdate(words)}, Realm.Transaction.OnSuccess {
                callback.onResult(true)
                }, Realm.Transaction.OnError {
            Log.e("ERROR", "save words error " + it.message)
                    callback.onResult(false)
        })
    }

    /**
     * between is inclusive at both ends, so ids 0 through 100 match, which is up to 101 records.
     */
    fun queryStartWords(callback: Callback<List<WordItem>>) {
        realm.where(WordItem::class.java)
            .between("id", 0, 100)
            .findAllAsync()
            .addChangeListener { words ->
                callback.onResult(words)
            }
    }

    /**
     * This is a prefix match on either field; Realm compares case-sensitively by default.
     */
    fun queryWords(letter: String, callback: Callback<List<WordItem>>) {
        realm.where(WordItem::class.java)
            .beginsWith("word", letter)
            .or()
            .beginsWith("accent_word", letter)
            .findAllAsync()
            .addChangeListener { words ->
                callback.onResult(words)
            }
    }

    /**
     * The id limit is repeated on both sides of or() so that it applies to either match. With max
     * 5000 and letter "a", only ids below 5000 whose word or accent word starts with "a" are
     * returned.
     */
    fun queryWordsFirstLang(max: Int, letter: String, callback: Callback<List<WordItem>>) {
        realm.where(WordItem::class.java)
            .lessThan("id", max)
            .beginsWith("word", letter)
            .or()
            .lessThan("id", max)
            .beginsWith("accent_word", letter)
            .findAllAsync()
            .addChangeListener { words ->
                callback.onResult(words)
            }
    }

    /**
     * This mirrors queryWordsFirstLang with a strict lower bound: max 5000 returns ids from 5001
     * up.
     */
    fun queryWordsLastLang(max: Int, letter: String, callback: Callback<List<WordItem>>) {
        realm.where(WordItem::class.java)
            .greaterThan("id", max)
            .beginsWith("word", letter)
            .or()
            .greaterThan("id", max)
            .beginsWith("accent_word", letter)
            .findAllAsync()
            .addChangeListener { words ->
                callback.onResult(words)
            }
    }

    /**
     * Looks up an exact match on word or accent word and passes the first hit, or null, to the
     * callback. The callback runs inside a write transaction on the caller's thread, so it must
     * not open another transaction.
     */
    fun findWord(word: String, callback: Callback<WordItem?>) {
        realm.executeTransaction {
            val res = realm.where(WordItem::class.java)
                .equalTo("word", word)
                .or()
                .equalTo("accent_word", word)
                .findFirst()
            if (res != null) {
                callback.onResult(res)
            } else {
                callback.onResult(null)
            }
        }
    }

    /**
     * Works like findWord but matches on id.
     */
    fun widgetWord(id: Int, callback: Callback<WordItem?>) {
        realm.executeTransaction {
            val res = realm.where(WordItem::class.java)
                .equalTo("id", id)
                .findFirst()
            if (res != null) {
                callback.onResult(res)
            } else {
                callback.onResult(null)
            }
        }
    }

    /**
     * Deletes every WordItem synchronously on the calling thread, then queues a background delete
     * of the same class whose outcome is not reported.
     */
    fun clearAll() {
        realm.beginTransaction()
        realm.delete(WordItem::class.java)
        realm.commitTransaction()
        realm.executeTransactionAsync(Realm.Transaction {
            it.delete(WordItem::class.java)
        }, Realm.Transaction.OnSuccess {
        }, Realm.Transaction.OnError {
        })

    }

    /**
     * Deletes only in the background, and neither success nor failure reaches the caller.
     */
    fun clearAllWords() {
        realm.executeTransactionAsync(Realm.Transaction {
            it.delete(WordItem::class.java)
        }, Realm.Transaction.OnSuccess {
        }, Realm.Transaction.OnError {
        })
    }

    companion object {
        // Shared model instance
        var instance: RealmModel? = null
        private set

        /**
         * Creates the shared instance on first use. activity!! throws if the fragment is not
         * attached.
         */
        fun with(fragment: Fragment): RealmModel {
            if (instance == null) instance = RealmModel(fragment.activity!!.application)
            return instance as RealmModel
        }

        fun with(activity: Activity): RealmModel {
            if (instance == null)
                instance = RealmModel(activity.application)
            return instance as RealmModel
        }

        fun with(application: Application): RealmModel {
            if (instance == null)
                instance = RealmModel(application)
            return instance as RealmModel
        }

        /**
         * Deletes the contents depth-first, then the directory itself, and returns the result of
         * that last delete. A missing path returns false. When listFiles gives null, as it does
         * for a plain file, the method returns true without deleting anything.
         */
        fun deleteDirectory(path: File): Boolean {
            if (path.exists()) {
                val files = path.listFiles() ?: return true
                for (i in files.indices) {
                    if (files[i].isDirectory) {
                        deleteDirectory(files[i])
                    } else {
                        files[i].delete()
                    }
                }
            }
            return path.delete()
        }
    }
}
