/*
 * Runs a game-boost screen for one game. It reads the chosen package from preferences, shows that
 * game's icon and label, and animates memory and CPU gauges. Pressing optimize reveals the launch
 * button, asks MainActivity to kill non-system apps and shows a loading dialog. Two seconds later
 * the gauges turn green, and after ten seconds a result dialog replaces the loading dialog.
 * Closing the result dialog shows an interstitial ad if one is ready. The fragment listens to that
 * ad and reloads it after each display or failure, and it tears down timed steps, dialogs and the
 * banner in onDestroyView.
 */
package app.boost;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.moos.library.CircleProgressView;
import com.safedk.android.utils.Logger;
import com.sylavik.gfxtools.MainActivity;
import com.sylavik.gfxtools.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class OptimizeGameFragment extends Fragment implements MaxAdListener {
   TextView messageView;
   private CircleProgressView memoryProgress;
   private CircleProgressView cpuProgress;
   SwitchCompat brightnessSwitch = null;
   Dialog resultDialog;
   ImageView appIconView;
   private Context appContext;
   Dialog loadingDialog;
   private MaxAdView bannerAd;
   public MaxInterstitialAd interstitialAd;
   /**
    * Counts consecutive interstitial load failures. It sets the retry delay and goes back to zero
    * on a successful load.
    */
   private int retryCount;
   Dialog optimizeDialog;
   /**
    * Only the optimize steps are posted to this handler's queue, so onDestroyView can clear all of
    * them with one call.
    */
   private final Handler handler = new Handler();

   /**
    * Sets both gauges to a single green, used as the finished look two seconds into optimizing.
    */
   private void applyProgressColors() {
      this.memoryProgress.setStartColor(Color.parseColor("#48D865"));
      this.memoryProgress.setEndColor(Color.parseColor("#48D865"));
      this.cpuProgress.setStartColor(Color.parseColor("#48D865"));
      this.cpuProgress.setEndColor(Color.parseColor("#48D865"));
   }

   /**
    * Runs ten seconds after optimize starts and swaps the loading dialog for the result dialog.
    * Both are set non-cancelable, so the back key cannot close them.
    */
   private void showResultDialog() {
      this.loadingDialog.cancel();
      this.resultDialog.show();
   }

   /**
    * Dismisses the result dialog first so the interstitial appears over the screen. If no ad has
    * loaded yet, it shows nothing.
    */
   private void onResultButtonClicked(View clicked) {
      this.resultDialog.dismiss();
      if (this.interstitialAd.isReady()) {
         this.interstitialAd.showAd();
      }

   }

   /**
    * Both delayed steps are posted at the moment of the click, so the colors change at 2 s and the
    * result shows at 10 s after it.
    */
   private void onOptimizeClicked(Button launchButton, View clicked) {
      launchButton.setVisibility(View.VISIBLE);
      ((MainActivity)this.getActivity()).killNonSystemApps();
      this.loadingDialog.show();
      this.handler.postDelayed(() -> this.applyProgressColors(), 2000L);
      this.handler.postDelayed(() -> this.showResultDialog(), 10000L);
   }

   /**
    * Accepts a null dialog or one that is not showing, since onDestroyView calls it for all three
    * dialogs whatever state they are in.
    */
   private void dismissDialog(Dialog dialog) {
      if (dialog != null && dialog.isShowing()) {
         dialog.dismiss();
      }

   }

   /**
    * Target of the delayed retry that onAdLoadFailed posts.
    */
   private void loadInterstitialAd() {
      this.interstitialAd.loadAd();
   }

   private void onNavigationClicked(View clicked) {
      this.requireActivity().onBackPressed();
   }

   /**
    * Hands the package that onViewCreated read from preferences to MainActivity.
    */
   private void onLaunchClicked(String gamePackage, View clicked) {
      ((MainActivity)this.requireActivity()).openAppOrStore(this.requireActivity(), gamePackage);
   }

   public OptimizeGameFragment() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The interstitial is built here, before any view exists, so it can start loading while the
      // layout is created. It lives until onDestroy.
      this.createInterstitialAd();
      this.setHasOptionsMenu(true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_optimize_game, container, false);
   }

   @Override
   public void onDestroyView() {
      // Pending optimize steps and dialogs still showing are dropped here, before the superclass
      // call.
      this.handler.removeCallbacksAndMessages(null);
      // The banner is tied to this view's lifetime. It is made in onViewCreated, so it is
      // destroyed with the view and not in onDestroy.
      this.bannerAd.destroy();
      this.dismissDialog(this.resultDialog);
      this.dismissDialog(this.loadingDialog);
      this.dismissDialog(this.optimizeDialog);
      super.onDestroyView();
   }

   @Override
   public void onDestroy() {
      // The interstitial survives view recreation, matching its creation in onCreate.
      this.interstitialAd.destroy();
      super.onDestroy();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The banner attaches to adContainer through requireView, so it can only be built here, once
      // the view exists.
      this.createBannerAd();
      // The toolbar belongs to the activity. Installing it as the support action bar gives this
      // screen its title and up arrow, and the listener below maps the up arrow to back.
      Toolbar toolbar = this.getActivity().findViewById(R.id.toolbar);
      ((MainActivity)this.getActivity()).setSupportActionBar(toolbar);
      ((MainActivity)this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      ((MainActivity)this.getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
      ((MainActivity)this.getActivity()).getSupportActionBar().setTitle("Optimize Game");
      toolbar.setNavigationOnClickListener(clicked -> this.onNavigationClicked(clicked));
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      ActivityManager activityManager = (ActivityManager)this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
      activityManager.getMemoryInfo(memoryInfo);
      // Percentage of RAM still free. For example, 2 GB available of 8 GB gives 25.0, and the
      // memory gauge below then ends at 100 minus that, 75.
      double availablePercent = (double)memoryInfo.availMem / (double)memoryInfo.totalMem * 100.0D;
      this.optimizeDialog = new Dialog(this.getActivity());
      Random random = new Random();
      this.memoryProgress = this.getActivity().findViewById(R.id.memoryProgress);
      this.memoryProgress.setStartProgress(0.0F);
      this.memoryProgress.setEndProgress(Float.parseFloat(String.valueOf(100.0D - availablePercent)));
      this.memoryProgress.setProgressDuration(1000);
      this.memoryProgress.startProgressAnimation();
      this.cpuProgress = this.getActivity().findViewById(R.id.cpuUsageProgress);
      this.cpuProgress.setStartProgress(0.0F);
      // The CPU gauge ends at a random whole value from 60 to 79, because nextInt(20) returns 0 to
      // 19.
      this.cpuProgress.setEndProgress(Float.parseFloat(String.valueOf(random.nextInt(20) + 60)));
      this.cpuProgress.setProgressDuration(1000);
      this.cpuProgress.startProgressAnimation();
      this.loadingDialog = new Dialog(this.getActivity());
      this.loadingDialog.setContentView(R.layout.optimize_loading_popup);
      // The loading and result dialogs are built once per view and reused. Their transparent
      // window background leaves only the popup layout visible.
      this.loadingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogClear;
      this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // Non-cancelable, so the back key cannot cut the timed sequence short.
      this.loadingDialog.setCancelable(false);
      this.resultDialog = new Dialog(this.getActivity());
      this.resultDialog.setContentView(R.layout.optimize_result_popup);
      this.resultDialog.getWindow().getAttributes().windowAnimations = R.style.DialogClear;
      this.resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      this.resultDialog.setCancelable(false);
      Button resultButton = this.resultDialog.findViewById(R.id.resultButton);
      SharedPreferences preferences = this.getActivity().getSharedPreferences("GameSelectedPref", Context.MODE_PRIVATE);
      this.getActivity().getSharedPreferences("GameSelectedPref", Context.MODE_PRIVATE).getString("GameSelectedDKey", "Game");
      // Falls back to the literal Game when nothing is stored. That is not a valid package name,
      // so the icon and label lookups below take their fallback paths.
      String gamePackage = preferences.getString("GameSelectedDKey", "Game");
      new MainActivity();
      resultButton.setOnClickListener(clicked -> this.onResultButtonClicked(clicked));
      Button optimizeButton = this.getActivity().findViewById(R.id.optimizeButton);
      Button launchButton = this.getActivity().findViewById(R.id.launchButton);
      // The launch listener captures the package read just above.
      launchButton.setOnClickListener(clicked -> this.onLaunchClicked(gamePackage, clicked));
      List supportedGames = new ArrayList();
      supportedGames.add("com.activision.callofduty.shooter");
      supportedGames.add("com.tencent.tmgp.kr.codm");
      supportedGames.add("com.garena.game.codm");
      // The optimize listener captures launchButton so the button becomes visible when optimizing
      // starts.
      optimizeButton.setOnClickListener(clicked -> this.onOptimizeClicked(launchButton, clicked));
      // The application context must be set here, because the icon and label lookups at the end of
      // this method use it.
      this.appContext = this.getActivity().getApplicationContext();
      this.brightnessSwitch = this.getActivity().findViewById(R.id.brightnessSwitch);
      this.appIconView = this.getActivity().findViewById(R.id.gameIcon);
      this.messageView = this.getActivity().findViewById(R.id.gameLabel);
      // Checked requests automatic brightness and unchecked requests manual. From API 23 on,
      // writing system settings needs the write-settings grant. Without it, the switch is forced
      // off and the grant screen for this package opens with request code 200, so the user has to
      // flip the switch again after granting.
      this.brightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Intent intent;
            if (isChecked) {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  if (!Settings.System.canWrite(getActivity())) {
                     brightnessSwitch.setChecked(false);
                     intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                     startActivityForResultLogged(OptimizeGameFragment.this, intent, 200);
                  } else {
                     Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                           Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                  }
               } else {
                  Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
               }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               if (!Settings.System.canWrite(getActivity())) {
                  brightnessSwitch.setChecked(false);
                  intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                  startActivityForResultLogged(OptimizeGameFragment.this, intent, 200);
               } else {
                  Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
               }
            } else {
               Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                     Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }

         }

         // Logs the call, then starts the activity only when an intent is given.
         public static void startActivityForResultLogged(Fragment fragment, Intent intent, int requestCode) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
            if (intent != null) {
               fragment.startActivityForResult(intent, requestCode);
            }
         }

      });
      String message = this.getActivity().getIntent().getStringExtra("message");
      this.messageView.setText(message);
      // Both lookups fall back instead of throwing when the package is not installed.
      Drawable appIcon = this.getAppIcon(gamePackage);
      String appLabel = this.getAppLabel(gamePackage);
      this.messageView.setText(appLabel);
      this.appIconView.setImageDrawable(appIcon);
   }

   @Override
   public void onAdClicked(MaxAd ad) {
   }

   @Override
   public void onAdDisplayFailed(MaxAd ad, MaxError error) {
      // Reloading here keeps an ad ready for the next result dialog after a failed display.
      this.interstitialAd.loadAd();
   }

   @Override
   public void onAdDisplayed(MaxAd ad) {
   }

   @Override
   public void onAdHidden(MaxAd ad) {
      // Reloading after the ad is hidden makes a fresh ad ready for the next optimize run.
      this.interstitialAd.loadAd();
   }

   @Override
   public void onAdLoadFailed(String adUnitId, MaxError error) {
      this.retryCount++;
      // Exponential backoff of 2 to the power min(6, retryCount) seconds. That gives 2 s, 4 s, 8 s
      // and so on, capped at 64 s from the sixth failure on.
      long delayMillis = TimeUnit.SECONDS.toMillis((long)Math.pow(2.0D, Math.min(6, this.retryCount)));
      new Handler().postDelayed(() -> this.loadInterstitialAd(), delayMillis);
   }

   @Override
   public void onAdLoaded(MaxAd ad) {
      // Resets the count so the next run of failures starts again at 2 s.
      this.retryCount = 0;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.action_Settings) {
         ((MainActivity)this.getActivity()).showFragment(new SettingsFragment(), false);
      }

      // Returning false even after opening settings lets the normal menu handling continue.
      return false;
   }

   void createInterstitialAd() {
      // The ad unit id comes from string resources. This fragment receives the ad's load and
      // display callbacks.
      this.interstitialAd = new MaxInterstitialAd(this.getResources().getString(R.string.interstitialAdId), this.requireActivity());
      this.interstitialAd.setListener(this);
      this.interstitialAd.loadAd();
   }

   void createBannerAd() {
      this.bannerAd = new MaxAdView("YOUR_MREC_AD_UNIT_ID", MaxAdFormat.MREC, this.requireActivity());
      this.bannerAd.setListener(new MaxAdViewAdListener() {
         @Override
         public void onAdClicked(MaxAd ad) {
         }

         @Override
         public void onAdCollapsed(MaxAd ad) {
         }

         @Override
         public void onAdDisplayFailed(MaxAd ad, MaxError error) {
         }

         @Override
         public void onAdDisplayed(MaxAd ad) {
         }

         @Override
         public void onAdExpanded(MaxAd ad) {
         }

         @Override
         public void onAdHidden(MaxAd ad) {
         }

         @Override
         public void onAdLoadFailed(String adUnitId, MaxError error) {
         }

         @Override
         public void onAdLoaded(MaxAd ad) {
         }
      });
      int width = AppLovinSdkUtils.dpToPx(this.requireActivity(), 300);
      int height = AppLovinSdkUtils.dpToPx(this.requireActivity(), 250);
      // The ad is 300×250 dp, the MREC size, and Gravity.CENTER centers it in the container.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
      this.bannerAd.setLayoutParams(layoutParams);
      this.bannerAd.setBackgroundColor(Color.TRANSPARENT);
      FrameLayout container = this.requireView().findViewById(R.id.adContainer);
      // The banner is added to its container before loading so the ad has a parent to render into,
      // and auto-refresh then keeps reloading it.
      container.addView(this.bannerAd);
      this.bannerAd.loadAd();
      this.bannerAd.startAutoRefresh();
   }

   /**
    * Returns the installed app's icon, or the bundled no-game image when the package is not found.
    */
   public Drawable getAppIcon(String packageName) {
      Drawable icon;
      try {
         icon = this.appContext.getPackageManager().getApplicationIcon(packageName);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         icon = ContextCompat.getDrawable(this.appContext, R.drawable.no_game_list_image);
      }

      return icon;
   }

   /**
    * Returns the app's display label, or Unknown when the package is not installed.
    */
   public String getAppLabel(String packageName) {
      PackageManager packageManager = this.appContext.getPackageManager();
      String label = "Unknown";

      try {
         ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
         if (applicationInfo != null) {
            label = packageManager.getApplicationLabel(applicationInfo).toString();
         }
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

      return label;
   }
}
