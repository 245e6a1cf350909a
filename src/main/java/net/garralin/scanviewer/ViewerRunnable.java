/*
 * Runnable that sets the view given at construction to GONE, so hiding it can be posted or
 * delayed; repeated runs leave it hidden.
 */
package net.garralin.scanviewer;

import android.view.View;

final class ViewerRunnable implements Runnable {

    private final View target;

    private void dispatch() {
        target.setVisibility(View.GONE);
    }

    public ViewerRunnable(View target) {
        this.target = target;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
