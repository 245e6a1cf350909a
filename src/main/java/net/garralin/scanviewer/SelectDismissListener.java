/*
 * Lets SelectActivity react when a dialog closes; no state is kept here beyond the activity
 * reference.
 */
package net.garralin.scanviewer;

import android.content.DialogInterface;

/**
 * Forwards dismissal to SelectActivity.onDialogDismissed with the dismissed dialog.
 */
final class SelectDismissListener implements DialogInterface.OnDismissListener {

    private final SelectActivity target;

    private void dispatch(DialogInterface dialogInterface) {
        target.onDialogDismissed(dialogInterface);
    }

    /**
     * One instance registered on several dialogs sends all their dismissals to the same activity
     * method.
     */
    public SelectDismissListener(SelectActivity target) {
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dispatch(dialogInterface);
    }
}
