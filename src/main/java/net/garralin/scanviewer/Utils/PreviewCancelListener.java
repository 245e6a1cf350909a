package net.garralin.scanviewer.Utils;

import android.view.View;

/**
 * Forwards clicks to onCancelClick of the held target, which must be a PreviewDialog.
 */
final class PreviewCancelListener implements View.OnClickListener {
    private final Object target;

    public PreviewCancelListener(Object target) { this.target = target; }

    @Override
    public void onClick(View view) { ((PreviewDialog) target).onCancelClick(view); }
}
