package net.garralin.scanviewer;

import android.view.View;

/**
 * Forwards clicks to SelectActivity.onActionClick; the cast to SelectActivity happens on every
 * click.
 */
final class SelectActionClickListener implements View.OnClickListener {

    private final Object target;

    private void dispatch(View view) {
        ((SelectActivity) target).onActionClick(view);
    }

    public SelectActionClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
