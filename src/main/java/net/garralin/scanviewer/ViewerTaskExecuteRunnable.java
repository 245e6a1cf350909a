/*
 * Wraps ViewerTask.execute as a Runnable so execution can be queued for later; each run calls
 * execute once.
 */
package net.garralin.scanviewer;

final class ViewerTaskExecuteRunnable implements Runnable {

    private final ViewerTask target;

    private void dispatch() {
        target.execute();
    }

    public ViewerTaskExecuteRunnable(ViewerTask target) {
        this.target = target;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
