/*
 * Wraps ViewerTask.complete as a Runnable so completion can be queued for later execution; each
 * run calls complete once.
 */
package net.garralin.scanviewer;

final class ViewerTaskCompleteRunnable implements Runnable {

    private final ViewerTask target;

    private void dispatch() {
        target.complete();
    }

    public ViewerTaskCompleteRunnable(ViewerTask target) {
        this.target = target;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
