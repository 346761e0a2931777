/*
 * Checks Utils on a new process. The tests cover copying the packaged zip into databasePath and
 * unpacking the word file, and reading and writing preferences through DictionaryActivity.mPrefs.
 * They also cover RealmModel.deleteDirectory on a nested tree and L.logLong's splitting, whose
 * output is read back from ShadowLog.
 */
package com.ab.dictionaries.utils

import android.content.Context
import com.ab.dictionaries.DictionaryActivity
import com.ab.dictionaries.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestHost.newProcess()

    @Test
    fun thePackagedZipIsCopiedAndUnpackedIntoTheCsv() {
        // Before the copy, no database file exists. copydatabase places the zip, unpackZip writes
        // the word file next to it, and after that checkDbExist reports true.
        assertFalse(Utils.checkDbExist(app))
        Utils.copydatabase(app)
        assertTrue(File(Utils.databasePath + Constants.DATABASE_NAME_ORIGINAL).exists())
        assertTrue(Utils.unpackZip())
        assertTrue(Utils.checkDbExist(app))
        val lines = File(Utils.databasePath + Constants.DATABASE_NAME).readLines()
        // The unpacked file opens with the same header row that toRealm skips.
        assertEquals("_id|word|accent_word|definition", lines[0])
        assertTrue(lines.any { it.startsWith("3|Haus|") })
    }

    @Test
    fun preferencesAreReadAndWrittenOnlyOnceTheyExist() {
        // Before mPrefs is set, writes are dropped and reads give "" and 0. They take effect once
        // mPrefs points at the app's preferences.
        Utils.set(Constants.SPEECH, "x")
        Utils.setInt(Constants.THEME, 1)
        assertEquals("", Utils.get(Constants.SPEECH))
        assertEquals(0, Utils.getInt(Constants.THEME))
        DictionaryActivity.mPrefs = app.getSharedPreferences(Constants.DICTIONARY_PREFS, Context.MODE_PRIVATE)
        assertEquals("", Utils.get(Constants.SPEECH))
        Utils.set(Constants.SPEECH, "x")
        Utils.setInt(Constants.THEME, 1)
        assertEquals("x", Utils.get(Constants.SPEECH))
        assertEquals(1, Utils.getInt(Constants.THEME))
    }

    @Test
    fun deleteDirectoryRemovesNestedFoldersAndReportsAMissingPath() {
        val top = File(app.filesDir, "top")
        File(top, "a/b").mkdirs()
        File(top, "a/b/c.txt").writeText("c")
        File(top, "d.txt").writeText("d")
        assertTrue(RealmModel.deleteDirectory(top))
        assertFalse(top.exists())
        // A second call on the already removed path gives false.
        assertFalse(RealmModel.deleteDirectory(top))
    }

    @Test
    fun logLongSplitsTheMessageIntoPiecesOf2000Characters() {
        // Each piece of at most 2000 characters is logged with a trailing "-", so 4500 characters
        // make pieces of 2000, 2000 and 500.
        L.logLong("long", "a".repeat(2000) + "b".repeat(2000) + "c".repeat(500))
        assertEquals(listOf("a".repeat(2000) + "-", "b".repeat(2000) + "-", "c".repeat(500) + "-"),
            ShadowLog.getLogsForTag("long").map { it.msg })
        L.logLong("exact", "d".repeat(4000))
        // Exactly 4000 characters still log a third message holding only the "-", giving lengths
        // of 2001, 2001 and 1.
        assertEquals(listOf(2001, 2001, 1), ShadowLog.getLogsForTag("exact").map { it.msg.length })
    }
}
