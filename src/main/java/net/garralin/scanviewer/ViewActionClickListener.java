package net.garralin.scanviewer;

import android.view.View;

/**
 * Forwards clicks to MainActivity.onActionClick; the target must be a MainActivity.
 */
final class ViewActionClickListener implements View.OnClickListener {

    private final Object target;

    private void dispatch(View view) {
        ((MainActivity) target).onActionClick(view);
    }

    public ViewActionClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
