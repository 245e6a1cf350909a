/*
 * Delivers the end of an unzip operation to SelectActivity: the progress dialog and result string
 * go unchanged to the activity's method of the same name.
 */
package net.garralin.scanviewer;

import net.garralin.scanviewer.Utils.UnzipListener;
import net.garralin.scanviewer.Utils.UnzipProgressDialog;

final class SelectUnzipListener implements UnzipListener {

    private final SelectActivity target;

    /**
     * Neither value is checked here, so a null dialog or result reaches the activity as is.
     */
    private void dispatch(UnzipProgressDialog unzipProgressDialog, String result) {
        target.onUnzipFinished(unzipProgressDialog, result);
    }

    public SelectUnzipListener(SelectActivity target) {
        this.target = target;
    }

    @Override
    public final void onUnzipFinished(UnzipProgressDialog unzipProgressDialog, String result) {
        dispatch(unzipProgressDialog, result);
    }
}
