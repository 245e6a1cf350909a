/*
 * Adapts the ResultCallback interface to SelectActivity, passing each integer result unchanged to
 * the activity's onResult method.
 */
package net.garralin.scanviewer;

import net.garralin.scanviewer.Utils.ResultCallback;

final class SelectResultCallback implements ResultCallback {

    private final SelectActivity target;

    private void dispatch(int i) {
        target.onResult(i);
    }

    public SelectResultCallback(SelectActivity target) {
        this.target = target;
    }

    @Override
    public final void onResult(int i) {
        dispatch(i);
    }
}
