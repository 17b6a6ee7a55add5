/*
 * Stand-in for the Play in-app update client (not served here): only the members that the app
 * calls, under the library's names. The store says that no update is available unless a test
 * offers one.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    /** Whether an update of this type may start: any type, once one is available. */
    public boolean isUpdateTypeAllowed(int updateType) {
        return availability == UpdateAvailability.UPDATE_AVAILABLE;
    }

    /** The update availability. */
    public int updateAvailability() {
        return availability;
    }
}
