package net.garralin.scanviewer.Utils;

/**
 * Passes completed and total unchanged to the held UnzipTask's updateProgress.
 */
final class ProgressUpdateListener implements ProgressListener {
    private final UnzipTask target;

    public ProgressUpdateListener(UnzipTask target) { this.target = target; }

    @Override
    public void onProgress(long completed, long total) { target.updateProgress(completed, total); }
}
