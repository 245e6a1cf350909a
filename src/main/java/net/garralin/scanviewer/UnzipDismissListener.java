package net.garralin.scanviewer;

import android.content.DialogInterface;

/**
 * Forwards dialog dismissal to a PreviewListener; the target is cast on each dismiss, not at
 * construction.
 */
final class UnzipDismissListener implements DialogInterface.OnDismissListener {

    private final Object target;

    private void dispatch(DialogInterface dialogInterface) {
        ((PreviewListener) target).onDialogDismissed(dialogInterface);
    }

    public UnzipDismissListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dispatch(dialogInterface);
    }
}
