/*
 * Stand-in for the Play in-app update client (not served here): only the members that the app
 * calls, under the library's names. The store says that no update is available unless a test
 * offers one.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;
import java.util.Map;
import java.util.WeakHashMap;

public class AppUpdateManagerFactory {
    private static final Map<Context, AppUpdateManager> managers = new WeakHashMap<>();

    /** Creates the app's update manager: one per app, so a test reaches the one the app uses. */
    public static synchronized AppUpdateManager create(Context context) {
        Context app = context.getApplicationContext();
        AppUpdateManager manager = managers.get(app);
        if (manager == null) {
            manager = new AppUpdateManager(app);
            managers.put(app, manager);
        }
        return manager;
    }
}
