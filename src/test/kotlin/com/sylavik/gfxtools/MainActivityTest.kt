/*
 * Tests how MainActivity starts, navigates back and handles in-app updates, in Robolectric. The
 * first test pins the state right after launch, including the alert dialog over the main screen
 * and that nothing is started for result. The second walks the back stack. The third drives an
 * offered update from the flow, through cancellation, to a downloaded install that only a started
 * activity offers to finish.
 */
package com.sylavik.gfxtools

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.boost.GameBoostFragment
import app.boost.SettingsFragment
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.InstallStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheMainScreenBehindTheRefusedLicenceCheck() {
        val activity = startApp().get()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is GameBoostFragment)
        assertEquals("Game Booster", activity.findViewById<Toolbar>(R.id.toolbar).title)
        // Reading with a default of true requires false to be stored, not merely absent.
        assertFalse(activity.getSharedPreferences("my_preferences", Context.MODE_PRIVATE).getBoolean("isOptimized", true))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun backPopsDeeperScreensAndFinishesOnTheLastOne() {
        // recreate() replaces the activity as a configuration change would, and get() returns the
        // new instance.
        val activity = startApp().recreate().get()
        idle()
        shadowOf(activity).clickMenuItem(R.id.action_Settings)
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)

        activity.onBackPressed()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is GameBoostFragment)
        assertFalse(activity.isFinishing)

        // With no deeper screen left, back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offeredUpdateStartsTheFlowAndInstallsOnceDownloaded() {
        val updates = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication())
        updates.offerUpdate()
        val stopped = startApp()
        // The update flow is started for result with request code 100.
        val flow = shadowOf(stopped.get()).nextStartedActivityForResult
        assertEquals(100, flow.requestCode)
        // A cancelled flow shows the toast "cancel".
        shadowOf(stopped.get()).receiveResult(flow.intent, Activity.RESULT_CANCELED, null)
        assertEquals("cancel", ShadowToast.getTextOfLatestToast())

        // The first activity is stopped before the download completes, and it must not show the
        // install snackbar.
        stopped.pause().stop()
        updates.moveInstallStatus(InstallStatus.DOWNLOADED)
        idle()
        assertNull(stopped.get().findViewById(MaterialR.id.snackbar_text))

        val activity = startApp().get()
        updates.moveInstallStatus(InstallStatus.DOWNLOADED)
        idle()
        // A started activity shows the prompt once the status is DOWNLOADED.
        assertEquals("New app is ready", activity.findViewById<TextView>(MaterialR.id.snackbar_text).text.toString())

        activity.findViewById<TextView>(MaterialR.id.snackbar_action).performClick()
        // The snackbar action completes the update.
        assertTrue(updates.isCompleted)
    }
}
