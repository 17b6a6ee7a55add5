/*
 * Stand-in for the Play in-app update client (not served here): only the members that the app
 * calls, under the library's names. The store says that no update is available unless a test
 * offers one.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private final Context context;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private boolean completed;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** Completes a downloaded update. */
    public void completeUpdate() {
        // Only records the call for isCompleted; Play would install the downloaded update and
        // restart the app.
        completed = true;
    }

    /** Asks the store about an update. */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(availability));
    }

    /** Registers a listener for install state changes. */
    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    /** Starts the update flow: the app's store page opens for a result with requestCode. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) {
        if (!info.isUpdateTypeAllowed(updateType)) {
            return false;
        }
        Uri page = Uri.parse("market://details?id=" + context.getPackageName());
        // This opens the store page, not Play's in-app update screen, so no install states follow
        // from it.
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, page), requestCode);
        return true;
    }

    /** Unregisters a listener. */
    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** For tests: the store offers an update from now on. */
    public void offerUpdate() {
        availability = UpdateAvailability.UPDATE_AVAILABLE;
    }

    /** For tests: the install moves to the given status; the registered listeners hear it. */
    public void moveInstallStatus(int status) {
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new InstallState(status));
        }
    }

    /** For tests: whether completeUpdate() completed the update. */
    public boolean isCompleted() {
        return completed;
    }
}
