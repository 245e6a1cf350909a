// Stand-in for the obfuscated zip library fork's progress monitor, handing on to zip4j 1.3.3's ProgressMonitor.
package net.a.a.g;

import net.lingala.zip4j.progress.ProgressMonitor;

public class a {
    private final ProgressMonitor monitor;

    public a(ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    /** The state: 1 (ProgressMonitor.STATE_BUSY) while working. */
    public int k() {
        return monitor.getState();
    }

    /** The percent done. */
    public int l() {
        return monitor.getPercentDone();
    }

    /** The result: 0 (ProgressMonitor.RESULT_SUCCESS) on success. */
    public int m() {
        return monitor.getResult();
    }
}
