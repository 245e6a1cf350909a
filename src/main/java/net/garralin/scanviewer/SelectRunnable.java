package net.garralin.scanviewer;

/**
 * Calls SelectActivity.refresh on whichever thread runs this Runnable.
 */
final class SelectRunnable implements Runnable {

    private final Object target;

    private void dispatch() {
        ((SelectActivity) target).refresh();
    }

    public SelectRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
