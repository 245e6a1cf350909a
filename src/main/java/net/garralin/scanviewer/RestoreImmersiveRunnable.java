/*
 * Wraps ViewerActivity.restoreImmersive as a Runnable so the call can be queued or posted; each
 * run calls it once.
 */
package net.garralin.scanviewer;

final class RestoreImmersiveRunnable implements Runnable {

    private final ViewerActivity target;

    private void dispatch() {
        target.restoreImmersive();
    }

    public RestoreImmersiveRunnable(ViewerActivity target) {
        this.target = target;
    }

    @Override
    public final void run() {
        dispatch();
    }
}
