/*
 * Shows one icon per package name in a RecyclerView. Tapping an icon marks the app as optimized,
 * shows a rewarded ad if one is ready, and opens OptimizeGameFragment when the package has a
 * launch intent. The adapter is also the MaxRewardedAd listener: it starts loading an ad on
 * construction, reloads after each ad is hidden or fails to display, and retries failed loads with
 * a growing delay. retryCount is the state the load callbacks share; it is reset on success and
 * raised on each failure.
 */
package app.boost

import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.sylavik.gfxtools.MainActivity
import com.sylavik.gfxtools.R
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class GameListAdapter(
    private val context: MainActivity,
    private val games: List<String>,
    private val viewModel: StateViewModel,
    private val loadingDialog: Dialog?,
    private val confirmDialog: Dialog?
) : RecyclerView.Adapter<GameListAdapter.GameViewHolder>(), MaxRewardedAdListener {

    /**
     * showAd is only called when this is non-null and reports isReady, so a tap before the first
     * load finishes simply skips the ad.
     */
    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Counts consecutive load failures; it drives the backoff exponent and returns to 0 in
     * onAdLoaded.
     */
    private var retryCount = 0
    private val optimizedPackages = arrayListOf(
            "com.tencent.ig",
            "com.tencent.iglite",
            "com.pubg.krmobile",
            "com.vng.pubgmobile",
            "com.tencent.tmgp.pubgm",
            "com.pubg.imobile")
    private val rewardPending = false

    init {
        // Starts fetching right away so an ad can be ready by the time the user taps a game.
        loadRewardedAd()
    }

    class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.card_view)
        val imageView: ImageView = view.findViewById(R.id.imageview)
    }

    override fun getItemCount(): Int = games.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.game_list, parent, false)
        return GameViewHolder(view)
    }

    fun bindGameItem(holder: GameViewHolder, position: Int) {
        // A new scanner per bind; the label and icon are read synchronously from PackageManager
        // while the row is bound.
        val appScanner = GameAppScanner(context)
        val applicationPackageName = games[position]
        val applicationName = appScanner.getAppLabel(applicationPackageName)
        val icon = appScanner.getAppIcon(applicationPackageName)
        holder.imageView.setImageDrawable(icon)
        holder.imageView.setBackgroundColor(Color.TRANSPARENT)
        holder.cardView.setBackgroundColor(Color.TRANSPARENT)
        holder.imageView.setImageDrawable(icon)
        holder.imageView.setOnClickListener {
            onGameClicked(applicationPackageName, it)
        }
        AppLauncher()
    }


    private fun onGameClicked(applicationPackageName: String, it: View?) {

        // The flag and the view model state are set before any check, so they change even when the
        // tapped package cannot be launched.
        context.getSharedPreferences("my_preferences", AppCompatActivity.MODE_PRIVATE).edit().putBoolean("isOptimized", true).apply()
        setOptimized(true)
        // Show the rewarded ad
        if (rewardedAd != null && rewardedAd!!.isReady) {
            rewardedAd!!.showAd()
        }
        // Null when the package has no launcher activity, for example if it was uninstalled after
        // the list was built; then nothing is stored and no screen opens.
        val intent = context.packageManager.getLaunchIntentForPackage(applicationPackageName)
        if (intent != null) {
            // The chosen package is stored before the fragment is shown, since the fragment is
            // created here without arguments.
            context.getSharedPreferences("GameSelectedPref", AppCompatActivity.MODE_PRIVATE).edit()
                .putString("GameSelectedDKey", applicationPackageName)
                .apply()
            context.showFragment(OptimizeGameFragment(), false)
        }
    }

    fun setOptimized(isOptimized: Boolean){
        viewModel.setState(isOptimized)
    }

    private fun loadRewardedAd() {
        // The ad unit id comes from string resources, and the listener is set before loadAd so the
        // first load's callbacks reach this adapter.
        rewardedAd = MaxRewardedAd.getInstance(context.resources.getString(R.string.rewarded_ad_unit_id), context)
        rewardedAd?.setListener(this)
        rewardedAd?.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        retryCount = 0
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // Rewarded ad displayed
    }

    override fun onAdHidden(ad: MaxAd) {
        // Loads the next ad as soon as the shown one closes, so the following tap can show one.
        rewardedAd?.loadAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        // Rewarded ad clicked
    }

    /**
     * Delay is 2^min(6, retryCount) seconds: the first failure waits 2 s, the third 8 s, and from
     * the sixth on each retry waits 64 s.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // Rewarded ad failed to load, retry with capped exponential backoff
        retryCount++
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(kotlin.math.min(MAX_RETRY_EXPONENT, retryCount)).toLong())
        // Handler() binds to the calling thread's Looper, so the retry runs on the thread that
        // delivered the failure callback.
        val handler = Handler()
        handler.postDelayed({ retryLoadAd() }, delayMillis)
    }

    private fun retryLoadAd() {
        rewardedAd?.loadAd()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // Rewarded ad failed to display
        rewardedAd?.loadAd()
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        // User rewarded
    }

    override fun onRewardedVideoStarted(ad: MaxAd) {
        // Rewarded video started
    }

    override fun onRewardedVideoCompleted(ad: MaxAd) {
        // Rewarded video finished
    }

    companion object {
        /**
         * Caps the backoff at 2^6 = 64 seconds.
         */
        private const val MAX_RETRY_EXPONENT = 6
        private var adsEnabled = true
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        bindGameItem(holder, position)
    }
}
