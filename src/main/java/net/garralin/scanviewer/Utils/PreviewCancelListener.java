/*
 * Click listener that forwards every click, with its view, to the held PreviewDialog's
 * onCancelClick.
 */
package net.garralin.scanviewer.Utils;

import android.view.View;

final class PreviewCancelListener implements View.OnClickListener {
    private final PreviewDialog target;

    public PreviewCancelListener(PreviewDialog target) { this.target = target; }

    @Override
    public void onClick(View view) { target.onCancelClick(view); }
}
