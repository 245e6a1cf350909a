package net.garralin.scanviewer.Utils;

/**
 * Passes percent and elapsed seconds unchanged to the held UnzipTask's updateProgress.
 */
final class ProgressUpdateListener implements ProgressListener {
    private final Object target;

    public ProgressUpdateListener(Object target) { this.target = target; }

    @Override
    public void onProgress(long percent, long elapsedSec) { ((UnzipTask) target).updateProgress(percent, elapsedSec); }
}
