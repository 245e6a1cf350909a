package net.garralin.scanviewer.Utils;

import android.view.View;

/**
 * Forwards clicks to onContinueClick of the held target, which must be a PreviewDialog.
 */
final class PreviewContinueListener implements View.OnClickListener {
    private final Object target;

    public PreviewContinueListener(Object target) { this.target = target; }

    @Override
    public void onClick(View view) { ((PreviewDialog) target).onContinueClick(view); }
}
