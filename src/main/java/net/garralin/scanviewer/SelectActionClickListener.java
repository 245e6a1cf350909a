/*
 * Connects click events to SelectActivity; the clicked view is the only information onActionClick
 * receives from this listener.
 */
package net.garralin.scanviewer;

import android.view.View;

/**
 * Forwards clicks to SelectActivity.onActionClick.
 */
final class SelectActionClickListener implements View.OnClickListener {

    private final SelectActivity target;

    private void dispatch(View view) {
        target.onActionClick(view);
    }

    /**
     * Each instance serves exactly one activity, fixed here.
     */
    public SelectActionClickListener(SelectActivity target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
