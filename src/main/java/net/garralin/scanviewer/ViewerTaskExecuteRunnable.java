package net.garralin.scanviewer;

/**
 * Runs ViewerTask.execute on whichever thread runs this Runnable.
 */
final class ViewerTaskExecuteRunnable implements Runnable {

    private final Object target;

    private void dispatch() {
        ((ViewerTask) target).execute();
    }

    public ViewerTaskExecuteRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
