package net.garralin.scanviewer;

import android.view.View;

/**
 * Forwards clicks to MainActivity.onActionClick; the target must be a MainActivity.
 */
final class ViewActionClickListener implements View.OnClickListener {

    private final MainActivity target;

    private void dispatch(View view) {
        target.onActionClick(view);
    }

    public ViewActionClickListener(MainActivity target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
