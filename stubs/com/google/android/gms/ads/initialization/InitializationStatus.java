/*
 * Stand-in for Google Mobile Ads (not served here; no ad network is reached): initialisation
 * completes at once, and requests carry their configuration nowhere.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
