/*
 * Dismiss listener that passes each dismissal, with the dismissed dialog, to the held
 * UnzipProgressDialog's onDismissed method.
 */
package net.garralin.scanviewer.Utils;

import android.content.DialogInterface;

final class UnzipDismissListener implements DialogInterface.OnDismissListener {
    private final UnzipProgressDialog target;

    public UnzipDismissListener(UnzipProgressDialog target) { this.target = target; }

    @Override
    public void onDismiss(DialogInterface dialog) { target.onDismissed(dialog); }
}
