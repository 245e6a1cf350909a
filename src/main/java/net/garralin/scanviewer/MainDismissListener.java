/*
 * Lets MainActivity react when a dialog closes, passing the dismissed DialogInterface as the
 * argument to onDialogDismissed.
 */
package net.garralin.scanviewer;

import android.content.DialogInterface;

/**
 * Forwards dialog dismissal to MainActivity.onDialogDismissed.
 */
final class MainDismissListener implements DialogInterface.OnDismissListener {

    private final MainActivity target;

    private void dispatch(DialogInterface dialogInterface) {
        target.onDialogDismissed(dialogInterface);
    }

    /**
     * One instance registered on several dialogs sends all their dismissals to the same activity
     * method.
     */
    public MainDismissListener(MainActivity target) {
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dispatch(dialogInterface);
    }
}
