package net.garralin.scanviewer;

import android.view.View;

final class ViewerRunnable implements Runnable {

    private final Object target;

    private void dispatch() {
        // The target must be a View; it goes to a static ViewerActivity method.
        ((View) target).setVisibility(View.GONE);
    }

    public ViewerRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
