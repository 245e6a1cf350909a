/*
 * Callback run when an unzip dialog is dismissed, given the task's result path, which is null when
 * there is no result.
 */
package net.garralin.scanviewer.Utils;

public interface UnzipListener {
    void onUnzipFinished(UnzipProgressDialog dialog, final String resultPath);
}
