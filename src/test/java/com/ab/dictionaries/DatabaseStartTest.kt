/*
 * Four launches around the storage prompt and the dictionary import. Each starts from the state
 * TestHost.newProcess sets: storage refused, a copy that cannot succeed, a second launch, and a
 * database file already extracted. Each checks whether the tabs appear and how many entries
 * RealmModel then holds.
 */
package com.ab.dictionaries

import android.view.View
import com.ab.dictionaries.utils.Constants
import com.ab.dictionaries.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class DatabaseStartTest {

    @Test
    fun refusedStorageShowsTheErrorAndImportsNothing() {
        val activity = TestHost.start(allow = false)
        // Refusal shows the perm_error toast, stores nothing and leaves the tabs hidden.
        assertEquals(activity.getString(R.string.perm_error), ShadowToast.getTextOfLatestToast())
        assertFalse(File(Utils.databasePath).exists())
        assertEquals(0, TestHost.words().size)
        assertEquals(View.GONE, activity.tabLayout.visibility)
    }

    @Test
    fun aFailedCopyStopsTheProgress() {
        // Utils.databasePath is cacheDirMy plus "/", so this empty plain file sits where the
        // import expects a folder.
        File(DictionariesApp.cacheDirMy).apply { parentFile!!.mkdirs() }.writeText("")
        val activity = TestHost.start()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressView).visibility)
        assertEquals(View.GONE, activity.tabLayout.visibility)
    }

    @Test
    fun laterStartShowsTheTabsWithoutImportingAgain() {
        TestHost.start()
        // Changed between the two launches; the second start must keep the 2, not reset it.
        Utils.setInt(Constants.TEXT_SIZE, 2)
        val activity = TestHost.start()
        assertEquals(View.VISIBLE, activity.tabLayout.visibility)
        assertEquals(2, Utils.getInt(Constants.TEXT_SIZE))
        assertFalse(File(Utils.databasePath).exists())
        assertEquals(17, TestHost.words().size)
    }

    @Test
    fun extractedDictionaryWithNoWordsStoredIsImported() {
        // Sets Utils.databasePath before the folder is made there; start calls newProcess again.
        TestHost.newProcess()
        val dir = File(Utils.databasePath).apply { mkdirs() }
        // Only the archive's first entry is read, written under DATABASE_NAME as if it had already
        // been extracted.
        ZipInputStream(File("src/main/assets/mydictionary.zip").inputStream()).use {
            it.nextEntry
            File(dir, Constants.DATABASE_NAME).writeBytes(it.readBytes())
        }
        val activity = TestHost.start()
        assertEquals(View.VISIBLE, activity.tabLayout.visibility)
        assertEquals(17, TestHost.words().size)
        // The extracted folder is removed once its entries are imported.
        assertTrue(!dir.exists())
    }
}
