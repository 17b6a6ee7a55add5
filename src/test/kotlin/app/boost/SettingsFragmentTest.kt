/*
 * Opens Settings from the menu and clicks each entry, checking the intent it starts or the dialog
 * it shows, then leaves through the toolbar's up button back to the grid screen.
 */
package app.boost

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.sylavik.gfxtools.R
import com.sylavik.gfxtools.idle
import com.sylavik.gfxtools.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    @Test
    fun settingsButtonsOpenTheirPagesAndDialog() {
        val activity = startApp().get()
        shadowOf(activity).clickMenuItem(R.id.action_Settings)
        idle()
        // The shadow queues started activities in order, and each nextStartedActivity takes the
        // oldest one, so reads follow the order of the clicks.
        val started = shadowOf(activity)
        fun click(id: Int) = activity.findViewById<View>(id).performClick()

        click(R.id.feedback)
        val chooser = started.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real mail intent in EXTRA_INTENT; schemeSpecificPart of its
        // mailto URI is the address alone.
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@appsite.example", mail.data!!.schemeSpecificPart)
        click(R.id.terms)
        // Terms and privacy each open a web page by its URI.
        assertEquals("https://appsite.example/p/terms-conditions.html", started.nextStartedActivity.dataString)
        click(R.id.privacy)
        assertEquals("https://appsite.example/p/privacy-policy.html", started.nextStartedActivity.dataString)
        click(R.id.license)
        // The license entry opens the open-source licenses activity from Play services.
        assertEquals(OssLicensesMenuActivity::class.java.name, started.nextStartedActivity.component!!.className)

        click(R.id.settings)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.closeButton).performClick()
        assertFalse(dialog.isShowing)

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Settings", toolbar.title)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is GameBoostFragment)
    }
}
