package net.garralin.scanviewer.Utils;

import android.content.DialogInterface;

import net.garralin.scanviewer.App;

/**
 * Hands the held App and the dismissed dialog to the static PreviewDialog.dismissApp.
 */
final class AppDismissListener implements DialogInterface.OnDismissListener {
    private final Object target;

    public AppDismissListener(Object target) { this.target = target; }

    @Override
    public void onDismiss(DialogInterface dialog) { PreviewDialog.dismissApp((App) target, dialog); }
}
