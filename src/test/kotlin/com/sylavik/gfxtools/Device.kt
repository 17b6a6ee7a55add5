package com.sylavik.gfxtools

import android.app.ActivityManager
import android.content.Intent
import android.os.Environment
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
    memory.totalMem = 8L shl 30
    memory.availMem = 2L shl 30
    shadowOf(context.getSystemService(ActivityManager::class.java)).setMemoryInfo(memory)
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 64000, 16000, 16000)
}
