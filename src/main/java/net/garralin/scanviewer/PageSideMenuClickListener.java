package net.garralin.scanviewer;

import android.view.View;

/**
 * Routes clicks to ViewerActivity.showPageSideMenu; a non-ViewerActivity target fails only on
 * click.
 */
final class PageSideMenuClickListener implements View.OnClickListener {

    private final Object target;

    private void dispatch(View view) {
        ((ViewerActivity) target).showPageSideMenu(view);
    }

    public PageSideMenuClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
