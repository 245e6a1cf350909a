/*
 * Reports a selected path string, or that the selection was cancelled.
 */
package net.garralin.scanviewer.Utils;

public interface PathCallback {
    void onPathSelected(String path);
    void onCancelled();
}
