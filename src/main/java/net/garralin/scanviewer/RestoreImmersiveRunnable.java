package net.garralin.scanviewer;

/**
 * Calls ViewerActivity.restoreImmersive on the thread that runs it.
 */
final class RestoreImmersiveRunnable implements Runnable {

    private final Object target;

    private void dispatch() {
        ((ViewerActivity) target).restoreImmersive();
    }

    public RestoreImmersiveRunnable(Object target) {
        this.target = target;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
