/*
 * Callback interface that receives a single integer result through onResult.
 */
package net.garralin.scanviewer.Utils;

public interface ResultCallback {
	void onResult(int result);
}
