/*
 * Connects dialog dismissal to a PreviewListener; no state is kept beyond that target.
 */
package net.garralin.scanviewer;

import android.content.DialogInterface;

/**
 * Forwards dialog dismissal to PreviewListener.onDialogDismissed.
 */
final class UnzipDismissListener implements DialogInterface.OnDismissListener {

    private final PreviewListener target;

    private void dispatch(DialogInterface dialogInterface) {
        target.onDialogDismissed(dialogInterface);
    }

    /**
     * One instance registered on several dialogs sends all their dismissals to the same
     * PreviewListener method.
     */
    public UnzipDismissListener(PreviewListener target) {
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dispatch(dialogInterface);
    }
}
