package net.garralin.scanviewer;

import android.view.View;

/**
 * Forwards clicks to SelectActivity.onItemClick; a target of another type fails only when clicked.
 */
final class SelectItemClickListener implements View.OnClickListener {

    private final Object target;

    private void dispatch(View view) {
        ((SelectActivity) target).onItemClick(view);
    }

    public SelectItemClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
