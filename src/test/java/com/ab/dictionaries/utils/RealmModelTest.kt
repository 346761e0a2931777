/*
 * Checks RealmModel's storing, querying and clearing of WordItem rows, its import of the
 * pipe-separated word file, and favourites and history in their orders. Each test starts a new
 * process through TestHost and takes a fresh RealmModel from with(). Queries report through
 * callbacks, so answer() wraps each call and returns its result, and ids() reduces word lists to
 * their ids. clearAll, clearAllWords and the favourite and history writes are followed by settle()
 * before counts are read.
 */
package com.ab.dictionaries.utils

import com.ab.dictionaries.TestHost
import com.ab.dictionaries.TestHost.answer
import com.ab.dictionaries.objects.WordItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RealmModelTest {
    private lateinit var model: RealmModel

    @Before
    fun setUp() {
        TestHost.newProcess()
        model = RealmModel.with(RuntimeEnvironment.getApplication())
    }

    /**
     * Builds an entry whose word and accent_word are the same and whose definition is "d" plus its
     * id.
     */
    private fun word(id: Int, word: String) = WordItem().apply {
        this.id = id
        this.word = word
        accent_word = word
        definition = "d$id"
    }

    private fun ids(call: RealmModel.(Callback<List<WordItem>>) -> Unit) = answer(call)!!.map { it.id }

    @Test
    fun setWordsQueriesAndClearing() {
        assertEquals(true, answer<Boolean> { setWords(listOf(word(1, "a"), word(5, "b"), word(100, "c"), word(101, "d")), it) })
        // Of the four stored ids, getWordsCouple(5) returns only 1, and queryStartWords returns 1,
        // 5 and 100 but not 101.
        assertEquals(listOf(1), ids { getWordsCouple(5, it) })
        assertEquals(listOf(1, 5, 100), ids { queryStartWords(it) })
        // Storing id 5 again replaces the entry rather than adding one: findWord("e") finds it and
        // the count stays at 4.
        answer<Boolean> { setWords(listOf(word(5, "e")), it) }
        assertEquals("e", answer<WordItem?> { findWord("e", it) }!!.accent_word)
        assertEquals(4, TestHost.words().size)

        // clearAll and clearAllWords each empty the word table.
        model.clearAll()
        TestHost.settle()
        assertEquals(0, TestHost.words().size)
        answer<Boolean> { setWords(listOf(word(1, "a")), it) }
        model.clearAllWords()
        TestHost.settle()
        assertEquals(0, TestHost.words().size)
    }

    @Test
    fun toRealmSkipsTheHeaderAndStartsTheFlagsAtZero() {
        val dir = File(Utils.databasePath).apply { mkdirs() }
        // A header row and two rows. The blank line between them is skipped, and a row ending in
        // "|" gives an empty definition.
        File(dir, Constants.DATABASE_NAME).writeText("_id|word|accent_word|definition\n7|Haus|Háus|къща\n\n8|Tür|Tǘr|\n")
        assertEquals(true, answer<Boolean> { toRealm(it) })
        val (item, noDefinition) = TestHost.words()
        assertEquals("", noDefinition.definition)
        assertEquals(listOf(7, "Haus", "Háus", "къща"), listOf(item.id, item.word, item.accent_word, item.definition))
        // The favourite and history flags and times of imported rows all start as the string "0".
        assertEquals(listOf("0", "0", "0", "0"), listOf(item.isFav, item.fav_time, item.isHistory, item.history_time))
        // A successful import removes the whole database folder.
        assertFalse(dir.exists())
    }

    @Test
    fun toRealmWithNoFileOrABadRowStoresNothingAndKeepsTheFile() {
        val dir = File(Utils.databasePath).apply { mkdirs() }
        // With no file, toRealm gives false and leaves the folder. A row whose id is "x" fails the
        // whole import, so the valid row 7 before it is not kept either, and the file stays.
        assertEquals(false, answer<Boolean> { toRealm(it) })
        assertTrue(dir.exists())
        File(dir, Constants.DATABASE_NAME).writeText("_id|word|accent_word|definition\n7|Haus|Háus|къща\nx|y|z|w\n")
        assertEquals(false, answer<Boolean> { toRealm(it) })
        assertEquals(0, TestHost.words().size)
        assertTrue(File(dir, Constants.DATABASE_NAME).exists())
    }

    @Test
    fun favoritesAndHistoryOrdersAndDeletion() {
        answer<Boolean> { setWords(listOf(word(1, "b"), word(2, "a"), word(3, "c")), it) }
        model.favWord(2, "1")
        // The pause puts the two favourite times over a second apart, and favourites by date then
        // list the later one, id 1, first.
        Thread.sleep(1100)
        model.favWord(1, "1")
        model.historyWord(3, "1")
        TestHost.settle()
        assertEquals(listOf(1, 2), ids { getFavoritesDate(it) })
        // Alphabetical order goes by word: id 2 is "a" and id 1 is "b".
        assertEquals(listOf(2, 1), ids { getFavoritesAlph(it) })
        assertEquals(listOf(3), ids { getHistoryDate(it) })
        // Writing "0" unfavourites id 1, which drops it from the alphabetical list.
        model.favWord(1, "0")
        assertEquals(listOf(2), ids { getFavoritesAlph(it) })
        assertEquals(true, answer<Boolean> { deleteFavorites(it) })
        assertEquals(true, answer<Boolean> { deleteHistory(it) })
        assertEquals(emptyList<Int>(), ids { getFavoritesDate(it) })
        assertEquals(emptyList<Int>(), ids { getHistoryAlph(it) })
        // widgetWord gives null for id 9, which no stored row has.
        assertNull(answer<WordItem?> { widgetWord(9, it) })
    }
}
