/*
 * Stand-in for the floating bubble library (not served here): a base Service that shows one
 * floating view over other apps through the WindowManager, and removes it when destroyed.
 */
package com.torrydo.floatingbubbleview.o_2;

/** Counts the bubbles showing now. */
public final class r {
    private static int showing;

    /** Whether a bubble shows now. */
    public static synchronized boolean a() {
        return showing > 0;
    }

    public static synchronized void shown(int change) {
        showing += change;
    }
}
