/*
 * Creates the app widget on a new process before any activity has run. It then checks the widget's
 * hint, a refresh once words are stored, and the title tap that opens DictionaryActivity with the
 * shown word.
 */
package com.ab.dictionaries.views

import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import com.ab.dictionaries.DictionariesApp
import com.ab.dictionaries.DictionaryActivity
import com.ab.dictionaries.R
import com.ab.dictionaries.TestHost
import com.ab.dictionaries.objects.WordItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    @Test
    fun anUpdateBeforeAnyScreenShowsTheDrawnEntryAndRefreshDrawsAgain() {
        TestHost.newProcess()
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(MyWidgetProvider::class.java, R.layout.widget_layout)
        val text = { viewId: Int -> widgets.getViewFor(id).findViewById<TextView>(viewId).text.toString() }
        // With no stored words, the word field shows the widget_hint string.
        assertEquals(app.getString(R.string.widget_hint), text(R.id.word))

        // Every id that the widget can draw is an entry.
        TestHost.answer<Boolean> {
            // Each entry's word is "w" plus its id and its definition "1. d" plus its id, so the
            // drawn word alone tells which definition to expect.
            setWords((1..DictionariesApp.langs[3].toInt() + 1).map { n ->
                WordItem().apply {
                    this.id = n
                    accent_word = "w$n"
                    definition = "1. d$n"
                }
            }, it)
        }
        widgets.getViewFor(id).findViewById<View>(R.id.refresh).performClick()
        TestHost.settle()
        val n = text(R.id.word).removePrefix("w")
        // The description shows the drawn entry's definition on a new line, matched through the id
        // taken from the shown word.
        assertEquals("\n1. d$n", text(R.id.desc))

        widgets.getViewFor(id).findViewById<View>(R.id.title).performClick()
        // Tapping the title starts DictionaryActivity with the shown word as its "word" extra.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(DictionaryActivity::class.java.name, opened.component!!.className)
        assertEquals(text(R.id.word), opened.getStringExtra("word"))
    }
}
