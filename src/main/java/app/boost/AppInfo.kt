package app.boost

import android.graphics.drawable.Drawable

/**
 * An installed app as AddGameFragment lists it.
 */
data class AppInfo(val name: String, val icon: Drawable, val packageName: String)
