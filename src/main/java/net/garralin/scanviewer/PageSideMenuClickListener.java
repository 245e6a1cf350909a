package net.garralin.scanviewer;

import android.view.View;

/**
 * Routes clicks to ViewerActivity.showPageSideMenu, passing the clicked view, on each
 * click.
 */
final class PageSideMenuClickListener implements View.OnClickListener {

    private final ViewerActivity target;

    private void dispatch(View view) {
        target.showPageSideMenu(view);
    }

    public PageSideMenuClickListener(ViewerActivity target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
