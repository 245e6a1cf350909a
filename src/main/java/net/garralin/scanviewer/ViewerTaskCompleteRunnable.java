package net.garralin.scanviewer;

/**
 * Runs ViewerTask.complete on the thread executing this Runnable.
 */
final class ViewerTaskCompleteRunnable implements Runnable {

    private final Object target;

    private void dispatch() {
        ((ViewerTask) target).complete();
    }

    public ViewerTaskCompleteRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
