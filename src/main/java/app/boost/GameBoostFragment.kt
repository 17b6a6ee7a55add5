/*
 * Shows a game-boost screen with three animated gauges (memory in use, storage in use, and a fixed
 * GPU value), a grid of launchable game packages, and a switch that starts or stops a
 * floating-button foreground service. An interstitial ad is loaded early and shown at some of
 * these steps. onCreate creates the view model and starts the ad load. onViewCreated builds the
 * progress, success and permission dialogs, wires the listeners and fills the grid. The success
 * dialog's button shows a ready ad and launches the package stored under GameSelectedDKey. The
 * view model's state is reset to false, and when it later turns true the CPU and GPU gauges replay
 * in green.
 */
package app.boost

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StatFs
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.moos.library.CircleProgressView
import com.moos.library.HorizontalProgressView
import com.safedk.android.utils.Logger
import com.sylavik.gfxtools.MainActivity
import com.sylavik.gfxtools.MyServiceKt
import com.sylavik.gfxtools.R
import java.util.Objects
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * The fragment is its own MaxAdListener, so the load, display, hide and failure callbacks for
 * interstitialAd all arrive in the methods below.
 */
class GameBoostFragment : Fragment(), MaxAdListener {

    private lateinit var floatingBoostSwitch: SwitchCompat
    /**
     * Only assigned in onViewCreated, yet onPause and onDestroyView read it, so both rely on the
     * view having been created first.
     */
    private lateinit var permissionDialog: Dialog

    /**
     * Created in onCreate and released in onDestroy; the callbacks use safe calls on it.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    private lateinit var progressBarDialog: Dialog
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: GameListAdapter
    private lateinit var viewModel : StateViewModel
    private lateinit var addGameCard : CardView
    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar : Toolbar
    private lateinit var successDialog : Dialog

    companion object {
        /**
         * On API 23 and above, opens the system overlay-permission page for this app's own
         * package. On older versions, or when activity is null, nothing happens. The outcome
         * returns to the activity's onActivityResult with requestCode.
         */
        fun startOverlayPermission(activity: Activity?, requestCode: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val packageName = activity?.packageName ?: return
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
                startActivityForResultLogged(activity, intent, requestCode)
            }
        }

        // Logs the call, then starts the activity for a result
        fun startActivityForResultLogged(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            // A null intent is still logged but starts nothing.
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }

        // Logs the call, then starts the activity
        fun startActivityLogged(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Scoped to this fragment, so the state outlives view recreation; the same instance is
        // handed to GameListAdapter.
        viewModel = ViewModelProvider(this).get(StateViewModel::class.java)

        // Loading starts before any view exists, so an ad may be ready by the time the switch or
        // the success dialog's button is used.
        loadInterstitialAd()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game_boost, container, false)
    }

    override fun onDestroyView() {
        if (permissionDialog.isShowing) {
            permissionDialog.dismiss()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        interstitialAd?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        if (permissionDialog.isShowing) {
            permissionDialog.dismiss()
        }
        super.onPause()
    }

    private fun startBoostService() {
        val serviceIntent = Intent(requireActivity(), MyServiceKt::class.java)
        // Extras handed to MyServiceKt with every start from this screen.
        serviceIntent.putExtra("size", 60)
        serviceIntent.putExtra("Boost", "Float Button")
        // On API 26 and above, a service started this way must call startForeground shortly after
        // starting, or the system stops it.
        ContextCompat.startForegroundService(requireActivity(), serviceIntent)
    }

    private fun stopBoostService() {
        val serviceIntent = Intent(requireActivity(), MyServiceKt::class.java)
        requireActivity().stopService(serviceIntent)
    }

    /**
     * Applies the same settings to either library progress view. A missing id or any other view
     * type fails both type checks and is ignored. A null color leaves that view's current color
     * unchanged.
     */
    private fun animateProgress(viewId: Int, start: Float, end: Float, duration: Int, startColor: Int?, endColor: Int?) {
        val view = requireView().findViewById<View>(viewId)
        when (view) {
            is CircleProgressView -> {
                view.apply {
                    setStartProgress(start)
                    setEndProgress(end)
                    setProgressDuration(duration)
                    if (startColor != null) setStartColor(startColor)
                    if (endColor != null) setEndColor(endColor)
                    startProgressAnimation()
                }
            }
            is HorizontalProgressView -> {
                view.apply {
                    setStartProgress(start)
                    setEndProgress(end)
                    setProgressDuration(duration)
                    if (startColor != null) setStartColor(startColor)
                    if (endColor != null) setEndColor(endColor)
                    startProgressAnimation()
                }
            }
        }
    }


    /**
     * Returns available RAM as a share of total. For example, 3 GB free of 8 GB gives 37.5; the
     * caller subtracts this from 100 to draw memory in use.
     */
    private fun getFreeMemoryPercent(): Double {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = requireActivity().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        return ((memoryInfo.availMem.toDouble()) / memoryInfo.totalMem.toDouble()) * 100
    }

    /**
     * Works in whole megabytes with Long arithmetic. For example, a total of 64000 MB with 16000
     * MB available gives 48000 used, and 4800000 / 64000 = 75. Fractions are truncated toward
     * zero.
     */
    private fun getUsedStoragePercent(): Long {
        val stat = StatFs(Environment.getDataDirectory().getPath())
        val totalStorage = stat.getBlockSizeLong() * stat.getBlockCountLong()
        val availableStorage = stat.getBlockSizeLong() * stat.getAvailableBlocksLong()
        val totalStorageInMB = totalStorage / (1024 * 1024)
        val availableStorageInMB = availableStorage / (1024 * 1024)
        val usedStorageInMB = totalStorageInMB - availableStorageInMB
        // Multiplying by 100 before dividing keeps integer division from collapsing the result to
        // 0.
        val usedStoragePercent = ((usedStorageInMB * 100) / totalStorageInMB)
        return usedStoragePercent
    }


    //INTERSTITIAL MAX
    private fun loadInterstitialAd() {

            // The ad unit id comes from a string resource; the ad is tied to the hosting activity.
            interstitialAd = MaxInterstitialAd(requireActivity().resources.getString(R.string.interstitialAdId), requireActivity())

            // Add a listener to handle ad events.
            interstitialAd?.setListener(this)

                // Load an ad.
                interstitialAd?.loadAd()

    }

    /**
     * Counts consecutive load failures; onAdLoaded resets it so the next failure starts again at
     * the shortest delay.
     */
    private var retryCount = 0

    private fun reloadAd() {
        interstitialAd?.loadAd()
    }

    //INTERSTITIAL MAX

    override fun onAdDisplayed(ad: MaxAd) {
    }

    override fun onAdHidden(ad: MaxAd) {
        // Interstitial ad is hidden. Pre-load the next ad.
        interstitialAd?.loadAd()
    }

    override fun onAdClicked(ad: MaxAd) {
    }

    /**
     * Each failure raises the exponent, capped at 6: the first retry waits 2 s, the second 4 s,
     * the third 8 s, and the sixth and every later one wait 64 s.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // Interstitial ad failed to load; retry with exponential backoff (up to 64 seconds).
        retryCount++
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(minOf(6, retryCount)).toLong())
        // The no-argument Handler posts to the current thread's looper, so the retry runs on the
        // thread that delivered the failure.
        Handler().postDelayed({ reloadAd() }, delayMillis)

    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // Interstitial ad failed to display. Load the next ad.
        interstitialAd?.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        retryCount = 0
        // Interstitial ad is ready to be shown.
    }



    /**
     * Runs on every start, so the action bar and title are reapplied after returning from other
     * fragments.
     */
    override fun onStart() {
        super.onStart()
        // Back button and title of main app set


        toolbar = (requireActivity().findViewById(R.id.toolbar))

        (requireActivity() as MainActivity).setSupportActionBar(toolbar)
        // requireNonNull throws if the activity has no support action bar; the up and home buttons
        // are hidden and the screen title is set.
        Objects.requireNonNull(
            (requireActivity() as MainActivity).supportActionBar
        )!!
            .setDisplayHomeAsUpEnabled(false)
        Objects.requireNonNull(
            (requireActivity() as MainActivity).supportActionBar
        )!!
            .setDisplayShowHomeEnabled(false)
        Objects.requireNonNull(
            (requireActivity() as MainActivity).supportActionBar
        )!!
            .setTitle(resources.getString(R.string.title_game_fragment))
    }

    /**
     * Returns false in every case, so the selection is still offered to other handlers even after
     * Settings is shown.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_Settings) {
            (requireActivity() as MainActivity).showFragment(SettingsFragment(), false)
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addGameCard = requireView().findViewById(R.id.AddGameCard)

        //Add Game Button Action
        addGameCard.setOnClickListener {
            (requireActivity() as MainActivity).showFragment(AddGameFragment(), false)
        }


        // Not cancelable and drawn on a transparent background; GameListAdapter receives both this
        // and successDialog.
        progressBarDialog = Dialog(requireActivity())
        progressBarDialog.setContentView(R.layout.dramatic_circle_progress_bar)

        progressBarDialog.window!!.attributes.windowAnimations = R.style.DialogClear

        progressBarDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressBarDialog.setCancelable(false)

        successDialog = Dialog(requireActivity())
        successDialog.setContentView(R.layout.success_popup)

        successDialog.window!!.attributes.windowAnimations = R.style.DialogClear

        successDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        successDialog.setCancelable(false)

        val okButton = successDialog.findViewById<Button>(R.id.dismiss)


        // The package is read once, here, so a later change to GameSelectedDKey is only seen after
        // the view is recreated. Without the key, "Game" is used.
        val sharedPreferences = requireActivity().getSharedPreferences("GameSelectedPref", Context.MODE_PRIVATE)
        requireActivity().getSharedPreferences("GameSelectedPref", Context.MODE_PRIVATE).getString("GameSelectedDKey","Game")
        val selectedGamePackage = sharedPreferences.getString("GameSelectedDKey","Game")
        MainActivity()

        okButton.setOnClickListener {


            successDialog.dismiss()

            // A ready ad is shown first, then the game launch is attempted whether or not an ad
            // appeared.
            if (interstitialAd!!.isReady) {
                interstitialAd!!.showAd()
            }

            if (selectedGamePackage != null) {
                val launchIntent =
                    requireActivity().packageManager.getLaunchIntentForPackage(selectedGamePackage)
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, including the "Game" default; then nothing is launched.
                if (launchIntent != null) {
                    startActivityLogged(requireActivity(), launchIntent)
                }
            }

        }


        permissionDialog = Dialog(requireActivity())
        permissionDialog.setContentView(R.layout.floating_permission_denied_popup)
        permissionDialog.window?.attributes?.windowAnimations = R.style.DialogClear
        permissionDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        permissionDialog.setCancelable(true)


        val tryAgainButton = permissionDialog.findViewById<Button>(R.id.tryAgainButton)

        // Requests code 100; the result goes to the hosting activity, not this fragment.
        tryAgainButton.setOnClickListener {
            // The user clicked the "Try Again" button: request the overlay permission again.
            startOverlayPermission(activity, 100)
        }

        floatingBoostSwitch = requireView().findViewById(R.id.floating_boost_btn)

        val getprefs = requireActivity().applicationContext.getSharedPreferences("FloatingBoostPref", Context.MODE_PRIVATE)
        // Every change first writes true. The unchecked branch then overwrites it with false.
        floatingBoostSwitch.setOnCheckedChangeListener{buttonView, isChecked ->

            getprefs.edit().putBoolean("FloatingBoostKey", true).apply()

            if (isChecked) {

                // Without overlay permission, unchecking the switch fires this listener again with
                // false, so the else branch also runs: it stores false and stops the service
                // before the dialog shows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
                    floatingBoostSwitch.isChecked = false
                    permissionDialog.show()
                } else if (com.torrydo.floatingbubbleview.o_2.r.a()) {
                    // The floating bubble library's state decides whether to stop or start
                    stopBoostService()
                } else {

                    //show ads
                    if (interstitialAd != null) {
                        // The ad is shown only if already loaded; the service starts either way.
                        if (interstitialAd!!.isReady)
                            interstitialAd?.showAd()
                    }
                    startBoostService()
                }

            }

            else{

                // Setting an already-unchecked switch to false does not fire the listener again,
                // so this cannot loop.
                floatingBoostSwitch.isChecked = false
                getprefs.edit().putBoolean("FloatingBoostKey", false).apply()
                stopBoostService()

            }
        }




        recyclerView = requireView().findViewById(R.id.recycler_view)

        // Four columns per row.
        layoutManager = GridLayoutManager(activity, 4)
        recyclerView.setLayoutManager(layoutManager)


        // If scanning throws NameNotFoundException, the adapter is never set and the grid stays
        // empty.
        try {
            adapter = GameListAdapter(activity as MainActivity,
                (activity as MainActivity).let { GameAppScanner(it).getLaunchableGamePackages()  },
                viewModel,progressBarDialog,successDialog,)
            recyclerView.setAdapter(adapter)
        }  catch (e:PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }




        //Check for free memory percentage


        val freeMemoryPercent = 100-getFreeMemoryPercent()
        // For example, 37.5 percent free memory is drawn as 62.5 percent over three seconds.
        animateProgress( R.id.cpuProgress, 0f, freeMemoryPercent.toFloat(), 3000, Color.RED, Color.RED )

        val usedStoragePercent = getUsedStoragePercent()
        animateProgress( R.id.storageProgress, 0f, usedStoragePercent.toFloat(), 3000, Color.RED, Color.RED )

        // The GPU gauge always animates to the fixed value 50.
        val gpuProgress = 50
        animateProgress( R.id.gpuProgress, 0f, gpuProgress.toFloat(), 3000, Color.RED, Color.RED )

        FirebaseAnalytics.getInstance(requireActivity())
        // Reset on every view creation, so the green replay happens only after something sets the
        // state to true later.
        viewModel.setState(false)

        // The observer follows the view's lifecycle and is removed with the view. On true, CPU and
        // GPU redraw to 50 and 40 in one second; the storage gauge is left as it was.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { isSet ->
            // Handle the boolean value
            if (isSet == true) {
                animateProgress(R.id.cpuProgress, 0.0f, 50.0f, 1000, Color.GREEN, Color.GREEN)
                animateProgress(R.id.gpuProgress, 0.0f, 40.0f, 1000, Color.GREEN, Color.GREEN)
            }

        }
    }

}
