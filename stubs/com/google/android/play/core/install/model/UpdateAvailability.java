/*
 * Stand-in for the Play in-app update client (not served here): only the members that the app
 * calls, under the library's names. The store says that no update is available unless a test
 * offers one.
 */
package com.google.android.play.core.install.model;

public final class UpdateAvailability {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
}
