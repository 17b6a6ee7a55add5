/*
 * Shared Robolectric setup for the app's tests. It provides fixed memory and storage figures,
 * installed apps with launcher activities, a start that mirrors the launcher's, and an idle driven
 * by clock time. startApp always calls setUpDevice first, so every started app sees 75% of memory
 * and storage in use.
 */
package com.sylavik.gfxtools

import android.app.ActivityManager
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/** The intent the launcher starts the app with. */
fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    .setClassName("com.sylavik.gfxtools", MainActivity::class.java.name)

/**
 * Gives the host device its memory and storage figures: 2 of 8 GiB memory free, and 16000 of
 * 64000 storage blocks of 4 KiB available.
 */
fun setUpDevice() {
    val context = RuntimeEnvironment.getApplication()
    val memory = ActivityManager.MemoryInfo()
    // The value is a Long because 8 shl 30 is 2^33, which overflows an Int.
    memory.totalMem = 8L shl 30
    memory.availMem = 2L shl 30
    shadowOf(context.getSystemService(ActivityManager::class.java)).setMemoryInfo(memory)
    // Arguments are block count, free blocks and available blocks, so 48000 of 64000 blocks, or
    // 75%, are in use.
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 64000, 16000, 16000)
}

/** Installs an app with a launcher activity, as the user's device would have it. */
fun installApp(packageName: String, label: CharSequence, game: Boolean = false, system: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()
    val info = PackageInfo()
    info.packageName = packageName
    val appInfo = ApplicationInfo()
    appInfo.packageName = packageName
    appInfo.nonLocalizedLabel = label
    appInfo.category = if (game) ApplicationInfo.CATEGORY_GAME else ApplicationInfo.CATEGORY_UNDEFINED
    // All other flags are cleared; a system app gets FLAG_SYSTEM alone.
    appInfo.flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
    info.applicationInfo = appInfo
    val packageManager = shadowOf(app.packageManager)
    packageManager.installPackage(info)
    packageManager.setApplicationIcon(packageName, ColorDrawable(Color.BLUE))
    // For example, com.example.racer gets the activity com.example.racer.Main.
    val component = ComponentName(packageName, "$packageName.Main")
    packageManager.addActivityIfNotPresent(component)
    val filter = IntentFilter(Intent.ACTION_MAIN)
    filter.addCategory(Intent.CATEGORY_LAUNCHER)
    // The MAIN and LAUNCHER filter lets queryIntentActivities in AddGameFragment and
    // getLaunchIntentForPackage in AppLauncher find the app.
    packageManager.addIntentFilterForActivity(component, filter)
}

/** Starts the app as the launcher does, on a device set up as above, and lets the screen settle. */
fun startApp(): ActivityController<MainActivity> {
    setUpDevice()
    // setup() takes the activity through create, start, postCreate and resume, and makes it
    // visible.
    val controller = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup()
    // Four seconds of clock time let delayed startup work run before tests look at the screen.
    idle(4)
    return controller
}

/** Runs the main looper for the given seconds of clock time. */
fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
