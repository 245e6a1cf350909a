package net.garralin.scanviewer;

import android.view.View;

/**
 * Routes clicks to ViewerActivity.showScaleMenu; a non-ViewerActivity target fails only on click.
 */
final class ScaleMenuClickListener implements View.OnClickListener {

    private final Object target;

    private void dispatch(View view) {
        ((ViewerActivity) target).showScaleMenu(view);
    }

    public ScaleMenuClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
