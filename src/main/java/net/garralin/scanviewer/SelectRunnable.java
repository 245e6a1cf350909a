/*
 * Packages SelectActivity.refresh as a Runnable for code that accepts tasks, calling refresh once
 * per run.
 */
package net.garralin.scanviewer;

final class SelectRunnable implements Runnable {

    private final SelectActivity target;

    private void dispatch() {
        target.refresh();
    }

    public SelectRunnable(SelectActivity target) {
        this.target = target;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
