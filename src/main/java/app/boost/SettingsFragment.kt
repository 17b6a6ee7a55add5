/*
 * Builds the settings screen, whose buttons open a feedback email chooser, the terms and privacy
 * pages, the open-source licenses screen and a settings dialog. onCreateView wires the buttons.
 * onViewCreated installs the activity's toolbar as the action bar and builds the dialog, which
 * onDestroyView dismisses. The settings button depends on that order, because its listener reads
 * the dialog only after onViewCreated has created it.
 */
package app.boost

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.sylavik.gfxtools.MainActivity
import com.sylavik.gfxtools.R

class SettingsFragment : Fragment() {

    /**
     * Created anew in each onViewCreated, so after the view is recreated it points at the newest
     * dialog.
     */
    private var settingsDialog: Dialog? = null

    private fun sendFeedbackEmail() {
        // ACTION_SENDTO with a mailto URI limits the handlers to email apps; the subject and body
        // are prefilled.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@appsite.example", null)).apply {
            putExtra(Intent.EXTRA_SUBJECT, "feedback")
            putExtra(Intent.EXTRA_TEXT, "message")
        }
        // The chooser asks the user to pick a client each time instead of using a stored default.
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"))
    }

    private fun dismissDialog(dialog: Dialog?) {
        // Acts only on a showing dialog, so a null or already closed dialog is left alone.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.settings_frag, container, false)
        val feedback = layout.findViewById<Button>(R.id.feedback)
        val terms = layout.findViewById<Button>(R.id.terms)
        val privacy = layout.findViewById<Button>(R.id.privacy)
        val settings = layout.findViewById<Button>(R.id.settings)
        val license = layout.findViewById<Button>(R.id.license)

        // feedback button
        feedback.setOnClickListener {
            sendFeedbackEmail()
        }

        terms.setOnClickListener {
            val termsUri = Uri.parse("https://appsite.example/p/terms-conditions.html")
            val termsIntent = Intent(Intent.ACTION_VIEW, termsUri)
            startActivity(termsIntent)
        }

        privacy.setOnClickListener {
            val uri = Uri.parse("https://appsite.example/p/privacy-policy.html")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        settings.setOnClickListener {
            // The dialog exists by the time a tap arrives, because onViewCreated runs right after
            // onCreateView returns and before the view can receive input.
            settingsDialog!!.show()
        }

        license.setOnClickListener {
            startActivity(Intent(requireContext(), OssLicensesMenuActivity::class.java))
        }

        return layout
    }

    override fun onDestroyView() {
        // Closes an open dialog before the view goes away, so its window does not outlive the
        // screen that opened it.
        dismissDialog(settingsDialog)
        super.onDestroyView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar lives in the activity's layout, not this fragment's, so it is looked up
        // through the activity and becomes the support action bar each time this screen is shown.
        val toolbar = requireActivity().findViewById<Toolbar>(R.id.toolbar)
        (requireActivity() as MainActivity).setSupportActionBar(toolbar)
        (requireActivity() as MainActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (requireActivity() as MainActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)
        (requireActivity() as MainActivity).supportActionBar!!.setTitle("Settings")

        // Handle navigation back button click
        toolbar.setNavigationOnClickListener { // Handle navigation icon click event (back button)
            // Routes the up arrow through the back dispatcher, so it behaves like the system back
            // gesture.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // setUpSettingsDialog
        settingsDialog = Dialog(requireActivity())
        val dialog: Dialog = settingsDialog!!
        dialog.setContentView(R.layout.settings)
        // The animation and transparent background are applied to the dialog window, so only the
        // settings layout's own shape is visible.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A back press or a tap outside closes the dialog, as does the close button.
        dialog.setCancelable(true)
        val closeBtn = dialog.findViewById<Button>(R.id.closeButton)
        closeBtn.setOnClickListener { settingsDialog!!.dismiss() }
    }
}
