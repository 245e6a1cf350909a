/*
 * Click handler for a ContinueDialog's continue button: it passes the dialog item's latest path to
 * onPathSelected, if a listener is set, then dismisses the dialog.
 */
package net.garralin.scanviewer.Utils;

import android.view.View;

final class ContinueClickListener implements View.OnClickListener {
    final ContinueDialog dialog;

    ContinueClickListener(ContinueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onPathSelected(this.dialog.item.latest);
        }
        this.dialog.dismiss();
    }
}
