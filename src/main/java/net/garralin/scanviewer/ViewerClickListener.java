/*
 * Hides a fixed view on click by setting the view given at construction to GONE, which removes it
 * from layout.
 */
package net.garralin.scanviewer;

import android.view.View;

final class ViewerClickListener implements View.OnClickListener {

    private final View target;

    private void dispatch(View view) {
        // The clicked view is ignored; the construction-time target is hidden even when another
        // view was clicked.
        target.setVisibility(View.GONE);
    }

    public ViewerClickListener(View target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
