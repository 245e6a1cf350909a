package net.garralin.scanviewer.Utils;

import android.content.DialogInterface;

/**
 * On dismissal, calls onDismissed on the held target, which must be an UnzipProgressDialog.
 */
final class UnzipDismissListener implements DialogInterface.OnDismissListener {
    private final Object target;

    public UnzipDismissListener(Object target) { this.target = target; }

    @Override
    public void onDismiss(DialogInterface dialog) { ((UnzipProgressDialog) target).onDismissed(dialog); }
}
