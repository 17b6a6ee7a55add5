/*
 * Stores the games added by hand as one string, joined by line breaks, under AddedGamesKey in the
 * private AddedGamesPref file, and starts them; adding a and then b stores a, a line break, then
 * b. A package is recorded before its launch intent is looked up, so an uninstalled package is
 * kept too.
 */
package app.boost

import android.content.Context
import android.content.Intent
import com.sylavik.gfxtools.MainActivity

/**
 * Keeps the games added by hand in preferences, so they survive restarts, and opens them.
 */
class AppLauncher {

    /**
     * Records the package among the added games, once, then opens it if it has a launch intent.
     */
    fun launch(context: Context, packageName: String) {
        val packageNames = getPackageNames(context)
        if (packageName !in packageNames) {
            preferences(context).edit()
                .putString(KEY, (packageNames + packageName).joinToString("\n"))
                .apply()
        }
        // This is null when the package is absent or has no launcher activity.
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        MainActivity.startActivityLogged(context, intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The added packages in the order they were added.
     */
    fun getPackageNames(context: Context): List<String> =
        preferences(context).getString(KEY, null)?.split("\n") ?: emptyList()

    private fun preferences(context: Context) =
        context.getSharedPreferences("AddedGamesPref", Context.MODE_PRIVATE)

    private companion object {
        const val KEY = "AddedGamesKey"
    }
}
