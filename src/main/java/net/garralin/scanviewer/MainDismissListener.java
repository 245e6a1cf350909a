package net.garralin.scanviewer;

import android.content.DialogInterface;

/**
 * Forwards dialog dismissal to MainActivity.onDialogDismissed; a wrongly typed target fails only
 * at dismiss time.
 */
final class MainDismissListener implements DialogInterface.OnDismissListener {

    private final Object target;

    private void dispatch(DialogInterface dialogInterface) {
        ((MainActivity) target).onDialogDismissed(dialogInterface);
    }

    public MainDismissListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        dispatch(dialogInterface);
    }
}
