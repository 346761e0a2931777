/*
 * Runs a first launch through TestHost.start, which grants storage, and records what the user
 * would see before asserting. The checks are the settled state: five tabs with index 2 (Search)
 * selected, the progress view gone, text size 1, no folder left at Utils.databasePath, and 17
 * stored entries.
 */
package com.ab.dictionaries

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ab.dictionaries.utils.Constants
import com.ab.dictionaries.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a user does: launches the launcher screen, allows storage at the prompt, waits
 * until the screen settles, prints the texts on screen and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun firstStartImportsTheDictionaryAndShowsTheTabs() {
        val activity = TestHost.start()
        val texts = ArrayList<String>()
        collectTexts(activity.window.decorView, texts)
        println("Texts on screen: $texts")
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out by the settle in start.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Relative to the test's working directory, made absolute only so the printed path can be
        // found.
        val file = File("target/screenshot.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")

        assertEquals(View.VISIBLE, activity.tabLayout.visibility)
        assertEquals(5, activity.tabLayout.tabCount)
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewPagerHome).currentItem)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressView).visibility)
        // Index 1 is size_medium in SettingsFragment's button order, the size a first start
        // stores.
        assertEquals(1, Utils.getInt(Constants.TEXT_SIZE))
        assertFalse(File(Utils.databasePath).exists())
        // Reads every stored entry through RealmModel after the import.
        assertEquals(17, TestHost.words().size)
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A hidden or off-screen view is skipped together with all its children.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
