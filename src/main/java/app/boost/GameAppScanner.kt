/*
 * Finds installed, non-system apps that have a launcher entry and are either marked as games by
 * the platform or appear in a fixed package list. It then adds the packages reported by
 * AppLauncher and returns the combined names without repeats. getAppLabel and getAppIcon look each
 * package up again through PackageManager and fall back when it is no longer installed.
 */
package app.boost

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import com.sylavik.gfxtools.R

class GameAppScanner(private val context: Context) {

    /**
     * Accumulates across calls and is never cleared, so a second scan appends the same names
     * again; only the distinct() at the end keeps the returned list free of repeats.
     */
    private val launchablePackages = mutableListOf<String>()
    private val extraPackages = mutableListOf<String>()

    fun getLaunchableGamePackages(): List<String> {
        // Packages accepted even when the app does not declare itself a game; matching is exact
        // and case-sensitive through List.contains.
        val filter: List<String> = listOf(
            "com.miHoYo.GenshinImpact",
            "com.mojang.minecraftpe",
            "com.activision.callofduty.shooter",
            "com.tencent.tmgp.kr.codm",
            "com.garena.game.codm",
            "com.tencent.ig",
            "com.gameloft.android.ANMP.GloftA9HM",
            "com.gameloft.android.ANMP.GloftA9HM",
            "com.dts.freefireth",
            "com.gameark.ggplay.lonsea",
            "com.tencent.iglite",
            "com.pubg.krmobile",
            "com.vng.pubgmobile",
            "com.tencent.tmgp.pubgm",
            "com.roblox.client",
            "com.mobile.legends",
            "com.GlobalSoFunny.Sausage",
            "com.miHoYo.GI.samsung",
            "com.riotgames.league.wildrift",
            "com.riotgames.league.wildrift",
            "com.ea.gp.apexlegendsmobilefps",
            "com.pubg.imobile",
            "com.kiloo.subwaysurf",
            "com.dts.freefiremax",
            "com.pubg.newstate",
            "com.bhvr.deadbydaylight"
        )
        // Matches every activity that appears in a launcher, which limits the scan to apps the
        // user can open.
        val intent = Intent(Intent.ACTION_MAIN, null).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        }

        // An app with two launcher activities yields two entries here, one more reason the result
        // is deduplicated.
        val resolveInfoList = context.packageManager.queryIntentActivities(intent, 0)
        for (resolveInfo in resolveInfoList) {
            val activityInfo = resolveInfo.activityInfo
            if (!isSystemApp(resolveInfo)) {
                // ApplicationInfo.category exists only from API 26, so older devices fall back to
                // the FLAG_IS_GAME bit in the flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val category = activityInfo.applicationInfo.category
                    if (category == ApplicationInfo.CATEGORY_GAME) launchablePackages.add(activityInfo.applicationInfo.packageName)
                    else if (filter.contains(activityInfo.applicationInfo.packageName)) launchablePackages.add(activityInfo.applicationInfo.packageName)
                } else {
                    val applicationInfo = activityInfo.applicationInfo
                    if ((applicationInfo.flags and ApplicationInfo.FLAG_IS_GAME) != 0) launchablePackages.add(applicationInfo.packageName)
                    else if (filter.contains(applicationInfo.packageName)) launchablePackages.add(activityInfo.applicationInfo.packageName)
                }
            }
        }

        // A null result from AppLauncher is treated as no extra packages rather than as an error.
        val result = AppLauncher().getPackageNames(context)
        launchablePackages.addAll(result ?: emptyList())

        // distinct() keeps the first occurrence of each name, so launcher matches keep their place
        // ahead of AppLauncher's additions.
        return launchablePackages.distinct()
    }
    fun getAppIcon(packageName: String): Drawable? {
        val packageManager = context.packageManager
        // When the package is not installed, the stack trace is printed and a bundled placeholder
        // drawable is returned instead; ContextCompat.getDrawable can itself return null.
        return try {
            packageManager.getApplicationIcon(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ContextCompat.getDrawable(context, R.drawable.no_game_list_image)
        }
    }

    fun getAppLabel(packageName: String): String {
        val packageManager = context.packageManager
        // Starts empty, so a missing package yields an empty label instead of an exception
        // reaching the caller.
        var appName = ""
        try {
            val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(packageName, 0)
            appName = packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return appName
    }

    fun isSystemApp(resolveInfo: ResolveInfo): Boolean {
        val activityInfo = resolveInfo.activityInfo
        val applicationInfo: ApplicationInfo = activityInfo.applicationInfo
        // True when FLAG_SYSTEM is set on the owning app; the scan skips such apps even if they
        // are games or listed in the filter.
        return (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
    }
}
