/*
 * Adapts the ResultCallback interface to MainActivity, passing each integer result unchanged to
 * the activity's onResult method.
 */
package net.garralin.scanviewer;

import net.garralin.scanviewer.Utils.ResultCallback;

final class MainResultCallback implements ResultCallback {

    private final MainActivity target;

    private void dispatch(int i) {
        target.onResult(i);
    }

    public MainResultCallback(MainActivity target) {
        this.target = target;
    }

    @Override
    public final void onResult(int i) {
        dispatch(i);
    }
}
