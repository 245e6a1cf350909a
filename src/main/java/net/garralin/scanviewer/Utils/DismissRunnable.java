package net.garralin.scanviewer.Utils;

/**
 * Posted by ContinueDialog.dismissLater; closes the held dialog when the delayed callback runs.
 */
final class DismissRunnable implements Runnable {
    private final Object target;

    public DismissRunnable(Object target) { this.target = target; }

    @Override
    public void run() { ((ContinueDialog) target).close(); }
}
