package net.garralin.scanviewer.Utils;

import android.content.DialogInterface;

import net.garralin.scanviewer.App;

/**
 * Pauses the held App's ad when the dialog is dismissed.
 */
final class AppDismissListener implements DialogInterface.OnDismissListener {
    private final App target;

    public AppDismissListener(App target) { this.target = target; }

    @Override
    public void onDismiss(DialogInterface dialog) { target.adView.pause(); }
}
