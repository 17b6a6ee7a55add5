/*
 * Drives the main grid screen of MainActivity in Robolectric. The tests check the device rings
 * against the figures from setUpDevice, which packages reach the game grid, what tapping a row
 * does, the floating-boost switch with and without the overlay grant, and the add-game flow
 * through AppLauncher. Packages, preferences and settings are arranged before startApp runs.
 */
package app.boost

import android.content.Context
import android.graphics.Color
import android.provider.Settings
import android.text.SpannedString
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.moos.library.CircleProgressView
import com.sylavik.gfxtools.MainActivity
import com.sylavik.gfxtools.MyServiceKt
import com.sylavik.gfxtools.R
import com.sylavik.gfxtools.idle
import com.sylavik.gfxtools.installApp
import com.sylavik.gfxtools.startApp
import com.torrydo.floatingbubbleview.o_2.r
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class GameBoostFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun MainActivity.ring(id: Int) = findViewById<CircleProgressView>(id)

    private fun MainActivity.grid() = findViewById<RecyclerView>(R.id.recycler_view)

    private fun MainActivity.tapGame(position: Int) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !!
        // fails the test unless that position has been drawn. idle() then runs whatever the click
        // posted.
        grid().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(R.id.imageview).performClick()
        idle()
    }

    @Test
    fun ringsShowMemoryAndStorageInUseAndGpuAtFifty() {
        val activity = startApp().get()

        // setUpDevice leaves 2 of 8 GiB free, so 6/8 = 75% memory in use shows on cpuProgress. It
        // also leaves 16000 of 64000 blocks available, so 48000/64000 = 75% storage in use.
        assertEquals(75f, activity.ring(R.id.cpuProgress).progress, 0.01f)
        assertEquals(75f, activity.ring(R.id.storageProgress).progress, 0.01f)
        assertEquals(50f, activity.ring(R.id.gpuProgress).progress, 0.01f)
    }

    @Test
    fun gridListsUserGamesAndPickingOneOpensTheOptimizeScreen() {
        // The racer's label is given as a SpannedString rather than a String.
        installApp("com.example.racer", SpannedString("Racer"), game = true)
        installApp("com.roblox.client", "Roblox")
        installApp("com.example.notes", "Notes")
        installApp("com.example.systemgame", "System game", game = true, system = true)
        // The added package is never installed, so it has no launch intent, but launch still
        // records it in AddedGamesPref.
        AppLauncher().launch(app, "com.example.removed")
        val activity = startApp().get()
        // The setup holds a game-category app, two uncategorised apps, a system app in the game
        // category and one added but uninstalled package. The test pins only the count of three
        // rows, not which packages fill them.
        assertEquals(3, activity.grid().adapter!!.itemCount)

        // A tap on position 2 must save no selection and keep the grid in the container.
        activity.tapGame(2)
        val selected = app.getSharedPreferences("GameSelectedPref", Context.MODE_PRIVATE)
        assertFalse(selected.contains("GameSelectedDKey"))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is GameBoostFragment)

        // These are held before the tap because the container then shows OptimizeGameFragment,
        // whose rings have other ids.
        val cpu = activity.ring(R.id.cpuProgress)
        val gpu = activity.ring(R.id.gpuProgress)
        activity.tapGame(0)
        assertEquals("com.example.racer", selected.getString("GameSelectedDKey", null))
        assertTrue(app.getSharedPreferences("my_preferences", Context.MODE_PRIVATE).getBoolean("isOptimized", false))
        // After the game tap, the grid's CPU ring turns green and its GPU ring falls from 50 to
        // 40.
        assertEquals(Color.GREEN, cpu.progressColor)
        assertEquals(40f, gpu.progress, 0.01f)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is OptimizeGameFragment)
    }

    @Test
    fun floatingBoostAsksForTheOverlayPermissionFirst() {
        val activity = startApp().get()
        val switch = activity.findViewById<SwitchCompat>(R.id.floating_boost_btn)

        // Setting isChecked fires the switch's listener as a user toggle would. Overlays are not
        // granted here, so the switch is set back to off.
        switch.isChecked = true
        assertFalse(switch.isChecked)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.tryAgainButton).performClick()
        // nextStartedActivityForResult pairs the started intent with its request code.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        assertEquals(100, request.requestCode)
    }

    @Test
    fun floatingBoostRunsTheBubbleServiceUntilSwitchedOff() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = startApp().get()
        val switch = activity.findViewById<SwitchCompat>(R.id.floating_boost_btn)

        switch.isChecked = true
        // Robolectric records the start without running the service, so the recorded intent is
        // replayed into a built service instance below.
        val started = shadowOf(app).nextStartedService
        assertEquals(MyServiceKt::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(MyServiceKt::class.java, started).create().startCommand(0, 1)
        assertTrue(r.a())
        // ShadowWindowManagerImpl keeps the views added to the window manager. MyServiceKt takes
        // its button text from the "Boost" extra, so this text proves the switch's intent carried
        // it.
        val bubble = Shadow.extract<ShadowWindowManagerImpl>(service.get().getSystemService(WindowManager::class.java)).views.last() as Button
        assertEquals("Float Button", bubble.text)

        switch.isChecked = false
        assertEquals(MyServiceKt::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The default of true makes the test pass only when false is actually stored.
        assertFalse(app.getSharedPreferences("FloatingBoostPref", Context.MODE_PRIVATE).getBoolean("FloatingBoostKey", true))
        // Switching back on in the same activity starts no service and records one more stop.
        switch.isChecked = true
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(MyServiceKt::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        service.destroy()
        assertFalse(r.a())
    }

    @Test
    fun addedGameJoinsTheGridOnceAfterTheScannedGames() {
        installApp("com.example.racer", "Racer", game = true)
        installApp("com.example.puzzle", "Puzzle")
        val activity = startApp().get()
        // Each round adds the same app again. AppLauncher.launch stores a package only once, so
        // the grid ends with two rows rather than three.
        repeat(2) {
            activity.findViewById<android.view.View>(R.id.AddGameCard).performClick()
            idle()
            val list = activity.findViewById<RecyclerView>(R.id.app_list)
            val rows = list.adapter!!.itemCount
            // Rows are found by label, not position. The !! fails if any row is not laid out.
            val puzzle = (0 until rows).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
                .first { it.findViewById<android.widget.TextView>(R.id.appNameTextView).text == "Puzzle" }
            puzzle.findViewById<Button>(R.id.addButton).performClick()
            // installApp gave the puzzle app a launcher filter, so getLaunchIntentForPackage finds
            // it and the Add button opens it.
            assertEquals("com.example.puzzle", shadowOf(activity).nextStartedActivity.component!!.packageName)
            assertEquals(rows - 1, list.adapter!!.itemCount)
            activity.onBackPressed()
            idle()
        }

        // One scanned game plus one added game.
        assertEquals(2, activity.grid().adapter!!.itemCount)
        // Position 1 holding the puzzle shows that added games follow the scanned ones.
        activity.tapGame(1)
        assertEquals("com.example.puzzle", app.getSharedPreferences("GameSelectedPref", Context.MODE_PRIVATE).getString("GameSelectedDKey", null))
    }
}
