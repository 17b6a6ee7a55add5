/*
 * Stand-in for the piracy checker library (not served here). It is a licence check with no
 * licence server to ask, so it always refuses: s() (start) shows that the app is not licensed,
 * and m() (destroy) dismisses that dialog. Nothing gets past it.
 */
package com.github.javiersantos.piracychecker;

import android.app.AlertDialog;
import android.content.Context;

public class PiracyChecker {
    private final Context context;
    private AlertDialog dialog;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    public void s() {
        // No check runs before this dialog, unlike the library, which first checks the licence as
        // configured.
        dialog = new AlertDialog.Builder(context)
                .setTitle("Licence check")
                .setMessage("This copy of the app is not licensed.")
                .setCancelable(false)
                .show();
    }

    public void m() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
