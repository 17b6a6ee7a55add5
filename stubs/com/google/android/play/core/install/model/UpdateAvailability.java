/*
 * Stand-in for the Play in-app update client (not served here), with the member names that the
 * app calls. The store says that no update is available unless a test offers one.
 */
package com.google.android.play.core.install.model;

public final class UpdateAvailability {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
}
