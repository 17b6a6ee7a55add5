/*
 * Stand-in for the Play in-app update client (not served here): only the members that the app
 * calls, under the library's names. The store says that no update is available unless a test
 * offers one.
 */
package com.google.android.play.core.install;

public class InstallState {
    private final int status;

    public InstallState(int status) {
        this.status = status;
    }

    /** The install status. */
    public int installStatus() {
        return status;
    }
}
