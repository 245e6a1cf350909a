/*
 * Click listener that forwards every click, with the clicked view, to the held PreviewDialog's
 * onContinueClick method.
 */
package net.garralin.scanviewer.Utils;

import android.view.View;

final class PreviewContinueListener implements View.OnClickListener {
    private final PreviewDialog target;

    public PreviewContinueListener(PreviewDialog target) { this.target = target; }

    @Override
    public void onClick(View view) { target.onContinueClick(view); }
}
