/*
 * Receives a completed amount against a total as work advances.
 */
package net.garralin.scanviewer.Utils;

public interface ProgressListener {
	void onProgress(long completed, long total);
}
