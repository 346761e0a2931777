/*
 * Runs the same cases against both the WordFragment and the WordActivity copies of formatStr,
 * getIndices and getEachWord, so the two are held to one rule. formatStr's result depends on the
 * shared static DictionariesApp.langs. Tests that change it therefore put the saved array back,
 * both inside the loop and in tearDown.
 */
package com.ab.dictionaries.fragments

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.ab.dictionaries.DictionariesApp
import com.ab.dictionaries.TestHost
import com.ab.dictionaries.activities.WordActivity
import com.ab.dictionaries.objects.WordParcItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The definition rules that WordFragment and WordActivity each hold. */
@RunWith(RobolectricTestRunner::class)
class WordFormatTest {
    /**
     * Saved at construction so that tearDown can restore the array other tests expect.
     */
    private val langs = DictionariesApp.langs
    private val formats = listOf(WordFragment.Companion::formatStr, WordActivity.Companion::formatStr)

    @After
    fun tearDown() {
        DictionariesApp.langs = langs
    }

    @Test
    fun formatStrBreaksBeforeSenseMarkersAndTidiesBrackets() {
        for (format in formats) {
            // A blank after an opening bracket is dropped. Roman and arabic sense markers get a
            // <br/> before them and are bolded, and *** becomes a new line starting with "-".
            assertEquals("(n) [v]<br/><b>I.</b> <br/><b>1.</b> a <br/><b>2)</b> b<br/><b>II.</b> c <br/>- d",
                format(5, "( n) [ v] I. 1. a 2) b II. c *** d"))
            DictionariesApp.langs = arrayOf("en", "da", "100", "200")
            // With langs[2] set to "100", id 5 (below 100) keeps only the text before the first
            // ***. Id 150 (between 100 and 200) keeps everything and breaks the line at ***.
            assertEquals("a", format(5, "a***b***c"))
            assertEquals("a<br/>-b", format(150, "a***b"))
            DictionariesApp.langs = langs
        }
    }

    @Test
    fun getIndicesFindsEveryPosition() {
        for (indices in listOf(WordFragment.Companion::getIndices, WordActivity.Companion::getIndices)) {
            // Results are zero-based character positions: the blanks in "a b c" sit at 1 and 3,
            // and no match gives an empty result.
            assertEquals(listOf(1, 3), indices("a b c", ' ').toList())
            assertEquals(emptyList<Int>(), indices("abc", ' ').toList())
        }
    }

    @Test
    fun getEachWordMakesEachWordBetweenTheBlanksTappable() {
        val main = TestHost.start()
        val fragment = TestHost.openFromSearch(main, "Haus")
        val word = WordParcItem().apply {
            id = 4
            accent_word = "Hund"
            definition = "куче"
        }
        val activity = Robolectric.buildActivity(WordActivity::class.java, Intent().putExtra("word", word)).setup().get()
        // Bound references to the fragment's and the activity's getEachWord. Each needs a live
        // instance, which is why an entry is opened from search and a WordActivity is built first.
        for (getEachWord in listOf(fragment::getEachWord, activity::getEachWord)) {
            val view = AppCompatTextView(main)
            view.setText("\n go to it \n", TextView.BufferType.SPANNABLE)
            getEachWord(view)
            val text = view.text as Spanned
            val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
            // The first span starts at 2, after the leading newline and blank. Each span's text,
            // trimmed, is exactly one of the three words, so the surrounding blanks and newlines
            // form no tappable word.
            assertEquals(2, text.getSpanStart(spans[0]))
            assertEquals(listOf("go", "to", "it"), spans.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)).trim() })
        }
    }
}
