/*
 * Covers the optimize screen for the game saved under GameSelectedDKey: its label and rings, the
 * fallback for a package that is not installed, the timed optimize run with its loading and result
 * dialogs, the brightness switch's dependence on the write-settings app-op, the retry delays of
 * the interstitial ad and the Settings menu item. openOptimize stores the selection and shows the
 * fragment directly, so no test needs the grid tap.
 */
package app.boost

import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.Context
import android.graphics.Color
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.moos.library.CircleProgressView
import com.sylavik.gfxtools.MainActivity
import com.sylavik.gfxtools.R
import com.sylavik.gfxtools.idle
import com.sylavik.gfxtools.installApp
import com.sylavik.gfxtools.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OptimizeGameFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the Optimize screen for the game saved as selected, as a tap in the grid does. */
    private fun openOptimize(gamePackage: String): MainActivity {
        // commit writes synchronously, so the selection is in place before the activity starts.
        app.getSharedPreferences("GameSelectedPref", Context.MODE_PRIVATE).edit()
            .putString("GameSelectedDKey", gamePackage).commit()
        val activity = startApp().get()
        activity.showFragment(OptimizeGameFragment(), false)
        idle(2)
        return activity
    }

    /**
     * The cast throws ClassCastException if the container shows another fragment, so every use
     * also checks the current screen.
     */
    private fun MainActivity.fragment() = supportFragmentManager.findFragmentById(R.id.container) as OptimizeGameFragment

    @Test
    fun screenShowsTheSelectedGameAndDeviceRings() {
        installApp("com.example.racer", "Racer", game = true)
        val activity = openOptimize("com.example.racer")

        assertEquals("Racer", activity.findViewById<TextView>(R.id.gameLabel).text)
        assertEquals("Optimize Game", activity.supportActionBar!!.title)
        // This is the 6 of 8 GiB in use from setUpDevice. The CPU ring is checked only against the
        // range 60 to 79, not an exact figure.
        assertEquals(75f, activity.findViewById<CircleProgressView>(R.id.memoryProgress).progress, 0.01f)
        assertTrue(activity.findViewById<CircleProgressView>(R.id.cpuUsageProgress).progress.toInt() in 60..79)
    }

    @Test
    fun gameThatIsNotInstalledShowsUnknownAndOpensItsStorePage() {
        val activity = openOptimize("com.example.gone")

        // No package is installed here, so the label falls back to "Unknown". createdFromResId
        // shows the icon came from the no_game_list_image placeholder.
        assertEquals("Unknown", activity.findViewById<TextView>(R.id.gameLabel).text)
        val icon = activity.findViewById<ImageView>(R.id.gameIcon).drawable
        assertEquals(R.drawable.no_game_list_image, shadowOf(icon).createdFromResId)
        activity.findViewById<View>(R.id.launchButton).performClick()
        // For a missing game, the launch button opens the store page for its package rather than
        // the game.
        assertEquals("market://details?id=com.example.gone", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun optimizeKillsOtherAppsThenShowsTheResultAndLaunchOpensTheGame() {
        installApp("com.example.system", "System", system = true)
        val activity = openOptimize("com.example.racer")
        val launch = activity.findViewById<View>(R.id.launchButton)
        val memory = activity.findViewById<CircleProgressView>(R.id.memoryProgress)
        val optimize = activity.findViewById<View>(R.id.optimizeButton)
        val processes = shadowOf(app.getSystemService(ActivityManager::class.java))

        optimize.performClick()
        // The game is not installed yet, so the click makes no killBackgroundProcesses call.
        assertNull(processes.backgroundPackage)
        installApp("com.example.racer", "Racer", game = true)
        optimize.performClick()
        // ShadowActivityManager keeps only the package from the latest killBackgroundProcesses
        // call, so this pins the last package killed, not the whole set.
        assertEquals("com.example.racer", processes.backgroundPackage)
        assertEquals(View.VISIBLE, launch.visibility)
        // Timeline: the loading dialog shows at once. After 2 s the memory ring turns #48D865. By
        // 10 s in total the loading dialog has closed and the result dialog is up.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        idle(2)
        assertEquals(Color.parseColor("#48D865"), memory.progressColor)
        idle(8)
        assertFalse(loading.isShowing)
        val result = ShadowDialog.getLatestDialog()
        assertTrue(result.isShowing)
        result.findViewById<View>(R.id.resultButton).performClick()
        assertFalse(result.isShowing)
        // The ad stub reports an ad loaded and ready as soon as it loads.
        assertTrue(activity.fragment().interstitialAd.isReady)

        launch.performClick()
        assertEquals("com.example.racer", shadowOf(activity).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun leavingWhileOptimizingShowsNoResultLater() {
        val activity = openOptimize("com.example.racer")
        // The dialog is taken before leaving so that its state can still be read after the
        // fragment is gone.
        val result = activity.fragment().resultDialog
        activity.findViewById<View>(R.id.optimizeButton).performClick()

        activity.onBackPressed()
        // Ten seconds covers the run timed in the test above, so any result would have appeared by
        // now.
        idle(10)
        assertFalse(result.isShowing)
    }

    @Test
    fun brightnessSwitchWritesTheModeOnlyWithTheGrant() {
        val activity = openOptimize("com.example.racer")
        val brightness = activity.findViewById<SwitchCompat>(R.id.brightnessSwitch)
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // With OPSTR_WRITE_SETTINGS errored, Settings.System.canWrite reports false.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)

        brightness.isChecked = true
        assertFalse(brightness.isChecked)
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.action)
        assertEquals("package:com.sylavik.gfxtools", request.dataString)

        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        brightness.isChecked = true
        // 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC and 0 is SCREEN_BRIGHTNESS_MODE_MANUAL.
        assertEquals(1, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        brightness.isChecked = false
        assertEquals(0, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
    }

    @Test
    fun failedInterstitialLoadRetriesWithBackoffThatALoadResets() {
        val activity = openOptimize("com.example.racer")
        val fragment = activity.fragment()
        var loads = 0
        // Replaces the ad with one that counts loadAd calls instead of loading, so only the
        // retries are counted.
        fragment.interstitialAd = object : MaxInterstitialAd("unit", activity) {
            override fun loadAd() {
                loads++
            }
        }
        val error = object : MaxError {}

        // Worked timeline: after the first failure, a retry comes within 2 s. After a second
        // failure in a row, none comes within 2 s but one comes by 4 s. After onAdLoaded, the next
        // failure retries within 2 s again, so a success resets the delay.
        fragment.onAdLoadFailed("unit", error)
        idle(2)
        assertEquals(1, loads)
        fragment.onAdLoadFailed("unit", error)
        idle(2)
        assertEquals(1, loads)
        idle(2)
        assertEquals(2, loads)

        fragment.onAdLoaded(fragment.interstitialAd)
        fragment.onAdLoadFailed("unit", error)
        idle(2)
        assertEquals(3, loads)
    }

    @Test
    fun settingsItemOpensTheSettingsScreen() {
        val activity = openOptimize("com.example.racer")

        shadowOf(activity).clickMenuItem(R.id.action_Settings)
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)
    }
}
