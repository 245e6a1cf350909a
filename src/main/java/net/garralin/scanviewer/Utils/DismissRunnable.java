/*
 * Runs on the Handler after the delay and closes the held ContinueDialog.
 */
package net.garralin.scanviewer.Utils;

final class DismissRunnable implements Runnable {
    private final ContinueDialog target;

    public DismissRunnable(ContinueDialog target) { this.target = target; }

    @Override
    public void run() { target.close(); }
}
