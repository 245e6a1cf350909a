package net.garralin.scanviewer;

import android.view.View;

/**
 * Forwards clicks to SelectActivity.onItemClick, passing the clicked view through unchanged.
 */
final class SelectItemClickListener implements View.OnClickListener {

    private final SelectActivity target;

    private void dispatch(View view) {
        target.onItemClick(view);
    }

    public SelectItemClickListener(SelectActivity target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
