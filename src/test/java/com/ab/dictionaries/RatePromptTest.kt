/*
 * Seeds RateThisApp's shared preferences with a launch count and an install date, then launches
 * and takes the one dialog shown during that launch, if any. TestHost.newProcess sets the
 * library's Config(7, 10) before each start. The first test traces the prompt's thresholds and its
 * neutral and negative buttons. The second checks that rating opens link_rate.
 */
package com.ab.dictionaries

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rating prompt that the main screen asks for at each launch. */
@RunWith(RobolectricTestRunner::class)
class RatePromptTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0)

    /** Launches the app after the given number of launches since the given days. */
    private fun launchAfter(launches: Int, days: Int): AlertDialog? {
        // 86400000 ms is one day, so 8 days puts the install date 691200000 ms back. commit writes
        // synchronously, before the launch reads it.
        prefs.edit().putInt("launch_times", launches).putLong("install_date", System.currentTimeMillis() - days * 86400000L).commit()
        // Dialogs from earlier launches are dropped by count. singleOrNull gives null when none,
        // or more than one, appeared.
        val shown = ShadowDialog.getShownDialogs().size
        TestHost.start()
        return ShadowDialog.getShownDialogs().drop(shown).singleOrNull() as AlertDialog?
    }

    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        TestHost.settle()
    }

    @Test
    fun thePromptWaitsForDaysAndLaunchesLaterStartsTheCountAgainAndNoThanksEndsIt() {
        // 6 days with 9 launches and 8 days with 8 launches both show nothing; 8 days with 9
        // launches shows the prompt.
        assertEquals(null, launchAfter(9, 6))
        assertEquals(null, launchAfter(8, 8))
        press(launchAfter(9, 8)!!, DialogInterface.BUTTON_NEUTRAL)
        // The neutral button resets the count to 0. The negative one stops the prompt even when
        // the same conditions hold again.
        assertEquals(0, prefs.getInt("launch_times", -1))
        press(launchAfter(9, 8)!!, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(null, launchAfter(9, 8))
    }

    @Test
    fun rateOpensTheStoreLink() {
        val dialog = launchAfter(9, 8)!!
        val activity = TestHost.current()
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        // Read from the activity taken before the press, whose started intents Robolectric
        // records.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(activity.getString(R.string.link_rate), opened.dataString)
    }
}
