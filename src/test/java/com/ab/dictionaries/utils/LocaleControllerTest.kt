/*
 * Checks how LocaleController maps the stored Constants.LANG index to a locale for this build's
 * DictionariesApp.langs, and when onResume restarts the activity. setUp starts a new process
 * through TestHost and points DictionaryActivity.mPrefs at the app's preferences, since
 * Utils.setInt and getInt only take effect once mPrefs is set (see UtilsTest). localeFor stores an
 * index, builds a controller on a plain Activity and reads Locale.getDefault(), so constructing
 * the controller is what applies the language.
 */
package com.ab.dictionaries.utils

import android.app.Activity
import com.ab.dictionaries.DictionariesApp
import com.ab.dictionaries.DictionaryActivity
import com.ab.dictionaries.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleControllerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val langs = DictionariesApp.langs

    @Before
    fun setUp() {
        TestHost.newProcess()
        DictionaryActivity.mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.DICTIONARY_PREFS, 0)
    }

    @After
    fun tearDown() {
        DictionariesApp.langs = langs
    }

    private fun localeFor(lang: Int): String {
        Utils.setInt(Constants.LANG, lang)
        LocaleController(activity)
        return Locale.getDefault().language
    }

    @Test
    fun thisBuildsLanguagesAreIndexedAfterEnglish() {
        // This build pairs German and Bulgarian, so English is index 0, German 1 and Bulgarian 2,
        // and any other code, such as fr, falls back to 0.
        assertEquals(listOf("de", "bg", "66812", "92281"), DictionariesApp.langs.toList())
        assertEquals(listOf(0, 1, 2, 0), listOf("en", "de", "bg", "fr").map { LocaleController.getLocaleIndex(it, "") })
        assertEquals(listOf("en", "de", "bg"), listOf(0, 1, 2).map { localeFor(it) })
        // After the last localeFor(2), the app's resources also carry bg, and getLocalization
        // reports 2.
        assertEquals("bg", RuntimeEnvironment.getApplication().resources.configuration.locale.language)
        assertEquals(2, LocaleController.getLocalization())
    }

    @Test
    fun aPairWithEnglishOffersOnlyTheOtherLanguage() {
        DictionariesApp.langs = arrayOf("en", "da", "100", "200")
        // For an en/da pair, English and unknown codes give 0 and da gives 2. Going the other way,
        // index 1 maps to da and index 2 back to English.
        assertEquals(listOf(0, 0, 2), listOf("en", "fr", "da").map { LocaleController.getLocaleIndex(it, "") })
        assertEquals(listOf("en", "da", "en"), listOf(0, 1, 2).map { localeFor(it) })
    }

    @Test
    fun onResumeRestartsTheActivityOnlyWhenTheLanguageChanged() {
        // A first onResume with the language unchanged returns false and leaves the activity
        // alone. Once LANG becomes 2, onResume finishes the activity, restarts it with its own
        // intent and switches to bg. A third call sees no further change.
        val controller = LocaleController(activity)
        assertFalse(controller.onResume())
        assertFalse(activity.isFinishing)
        Utils.setInt(Constants.LANG, 2)
        assertTrue(controller.onResume())
        assertTrue(activity.isFinishing)
        assertEquals(activity.intent, shadowOf(activity).nextStartedActivity)
        assertEquals("bg", Locale.getDefault().language)
        assertFalse(controller.onResume())
    }
}
