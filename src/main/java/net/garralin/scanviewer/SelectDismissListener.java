package net.garralin.scanviewer;

import android.content.DialogInterface;

/**
 * Forwards dismissal to SelectActivity.onDialogDismissed with the dismissed dialog; the target is
 * cast at dismiss time.
 */
final class SelectDismissListener implements DialogInterface.OnDismissListener {

    private final Object target;

    private void dispatch(DialogInterface dialogInterface) {
        ((SelectActivity) target).onDialogDismissed(dialogInterface);
    }

    public SelectDismissListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dispatch(dialogInterface);
    }
}
