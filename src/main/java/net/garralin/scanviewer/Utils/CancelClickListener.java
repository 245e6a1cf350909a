/*
 * Click handler for a ContinueDialog's cancel button: it tells the dialog's listener, if one is
 * set, that it was cancelled, then dismisses the dialog.
 */
package net.garralin.scanviewer.Utils;

import android.view.View;

//이벤트 리스너 클래스
final class CancelClickListener implements View.OnClickListener {
    final ContinueDialog dialog;

    CancelClickListener(ContinueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onCancelled();
        }
        this.dialog.dismiss();
    }
}
