/*
 * Hosts the app's screen container: onCreate sets up the layout, the ad SDKs, the first fragment,
 * the piracy check and a Play in-app update check. The update runs in two stages. An info task
 * starts a flexible update under request code 100, and onActivityResult reports that outcome.
 * installStateListener then shows a snackbar once the download finishes, so the user can trigger
 * completeUpdate. Screens are swapped into R.id.container through showFragment, and back
 * navigation depends on the back-stack entries those transactions add.
 */
package com.sylavik.gfxtools

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.boost.GameBoostFragment
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.github.javiersantos.piracychecker.PiracyChecker
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.safedk.android.utils.Logger

class MainActivity : AppCompatActivity() {
    /**
     * Created in onCreate and null before that, which is why onRestart and onStop use safe calls
     * while the onCreate paths use !!.
     */
    private var appUpdateManager: AppUpdateManager? = null
    private var piracyChecker: PiracyChecker? = null
    /**
     * Written only by showFragment, so it holds the last fragment passed in, which need not be the
     * one on screen after back navigation.
     */
    private var currentFragment: Fragment? = null

    private fun startPiracyCheck() {
        piracyChecker = PiracyChecker(this)
        piracyChecker!!.s()
    }

    private fun restoreState(savedInstanceState: Bundle?) {
    }

    /**
     * Runs for each install state change, but only DOWNLOADED reacts; states such as downloading
     * or failed are ignored.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar()
        }
    }

    private fun showUpdateReadySnackbar() {
        // LENGTH_INDEFINITE keeps the prompt up until the user acts or dismisses it, since a
        // flexible update is not installed until completeUpdate is called.
        val snackbar = Snackbar.make(
            findViewById(android.R.id.content),
            "New app is ready",
            Snackbar.LENGTH_INDEFINITE
        )
        // appUpdateManager is assigned in onCreate before the listener is registered, so it is set
        // by the time a DOWNLOADED state arrives.
        snackbar.setAction("Install") { appUpdateManager!!.completeUpdate() }
        snackbar.show()
    }

    fun openAppOrStore(context: Context, packageName: String) {
        var intent = context.packageManager.getLaunchIntentForPackage(packageName)

        if (intent == null) {

            intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=$packageName")
        }

        // NEW_TASK is needed because context may be a non-activity context, from which
        // startActivity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        startActivityLogged(context, intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 matches the request code given to startUpdateFlowForResult below. Any other result
        // than RESULT_OK, including the user declining the update, shows a toast.
        if (requestCode == 100) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "cancel", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onBackPressed() {
        // With one back-stack entry the activity finishes itself instead of letting super handle back.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        restoreState(savedInstanceState)
        // Resets isOptimized to false on every creation, including recreations after rotation;
        // apply() writes the change asynchronously.
        val sharedPreferences = getSharedPreferences("my_preferences", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("isOptimized", false)
        editor.apply()


        val maxAdView = findViewById<MaxAdView>(R.id.max_ad_banner)
        maxAdView.loadAd()

        // Selects the MAX mediation provider on the shared SDK instance before it is initialized,
        // and the init callback ignores the configuration it receives.
        AppLovinSdk.getInstance(this).setMediationProvider("max")
        AppLovinSdk.initializeSdk(
            this
        ) { configuration: AppLovinSdkConfiguration? -> }
        // Registers these IDs as test devices for Google Mobile Ads requests.
        val testDeviceIds = listOf(
            "F9D893AC74981946AF3C7B860E7D6501",
            "c17b5577-cf3a-4ec2-bd3b-86e33c48f1d6"
        )
        val configuration =
            RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        // After a recreation, such as a rotation, the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            val ft: FragmentTransaction = supportFragmentManager.beginTransaction()

            // This becomes the single back-stack entry that onBackPressed counts, so pressing back
            // on this first screen finishes the activity and does not leave an empty container.
            ft.replace(R.id.container, GameBoostFragment(), null)
            ft.addToBackStack(null)
            ft.commit()
        }


        val adRequest: AdRequest = AdRequest.Builder().build()

        applicationContext.getSharedPreferences("MyPref", MODE_PRIVATE)
            .getBoolean("subscribe", false)

        MobileAds.initialize(this) { initializationStatus: InitializationStatus -> }

        // Assigns piracyChecker, which onDestroy reads with !!, so this call must stay in
        // onCreate.
        startPiracyCheck()

        MobileAds.initialize(
            this
        ) { initializationStatus: InitializationStatus -> }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // The info task completes asynchronously, so its success listener runs after onCreate has
        // returned.
        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener(OnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    // A SendIntentException is only printed, so the app carries on without
                    // starting the update.
                    appUpdateManager!!.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.FLEXIBLE, this, 100
                    )
                } catch (exception: IntentSender.SendIntentException) {
                    exception.printStackTrace()
                }
            }
        })

        // Registered before the flow can finish, so the DOWNLOADED state from this download
        // reaches the listener.
        appUpdateManager!!.registerListener(installStateListener)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Throws if startPiracyCheck never ran, since piracyChecker is assigned nowhere else.
        piracyChecker!!.m()
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart follows onStop, so this restores the registration onStop removed; the first
        // start is covered by onCreate.
        appUpdateManager?.registerListener(installStateListener)
    }

    override fun onStop() {

        // Removed while stopped, so no update snackbar is built for an activity that is off
        // screen.
        appUpdateManager?.unregisterListener(installStateListener)
        super.onStop()
    }

    fun killNonSystemApps() {
        val pm = packageManager
        // Flags 0 lists installed applications without extra metadata, and package visibility
        // rules on newer Android versions can shorten this list.
        val packages = pm.getInstalledApplications(0)
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (packageInfo in packages) {
            // Tests the FLAG_SYSTEM bit: for flags 0x81 the bit 0x1 is set, so the package counts
            // as system and is skipped.
            val isSystem = (packageInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
            val isOwn = packageInfo.packageName == "com.sylavik.gfxtools"

            if (!isSystem && !isOwn) {
                // killBackgroundProcesses only affects background processes and needs the
                // KILL_BACKGROUND_PROCESSES permission; foreground apps are not touched.
                am.killBackgroundProcesses(packageInfo.packageName)
            }
        }
    }

    /**
     * isRoot selects both the animation set and the back-stack name. Non-root screens also get pop
     * animations, so going back plays the reverse slide.
     */
    fun showFragment(fragment: Fragment, isRoot: Boolean) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        if (isRoot) {
            // Root transitions set only enter and exit animations, so popping them uses no custom
            // animation.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
        } else {
            fragmentTransaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }
        // Root fragments pass null to addToBackStack. Other fragments pass their toString() value.
        if (isRoot) {
            fragmentTransaction.addToBackStack(null)

        } else {

            fragmentTransaction.addToBackStack(fragment.toString())
        }
        // When the tag is null, fragment.toString() takes its place as the third argument.
        if (fragment.tag == null) {
            fragmentTransaction.replace(
                R.id.container,
                fragment,
                fragment.toString()
            )
        } else {
            fragmentTransaction.replace(
                R.id.container,
                fragment,
                fragment.tag
            )
        }

        // commit() schedules the transaction to run later on the main thread and throws if the
        // activity state has already been saved.
        fragmentTransaction.commit()
        // currentFragment is set right after commit(), whatever the transaction does later.
        currentFragment = fragment
    }

    companion object {
        // Logs the call, then starts the activity unless the intent is null.
        @JvmStatic
        fun startActivityLogged(
            context: Context,
            intent: Intent?
        ) {
            // The logged text is a fixed string and does not include the intent.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
