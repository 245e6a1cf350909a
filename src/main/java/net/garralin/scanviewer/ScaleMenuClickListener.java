package net.garralin.scanviewer;

import android.view.View;

/**
 * Routes clicks to ViewerActivity.showScaleMenu, passing the clicked view through unchanged.
 */
final class ScaleMenuClickListener implements View.OnClickListener {

    private final ViewerActivity target;

    private void dispatch(View view) {
        target.showScaleMenu(view);
    }

    public ScaleMenuClickListener(ViewerActivity target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
