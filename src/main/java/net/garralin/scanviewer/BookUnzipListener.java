package net.garralin.scanviewer;

import net.garralin.scanviewer.Utils.UnzipListener;
import net.garralin.scanviewer.Utils.UnzipProgressDialog;

/**
 * Forwards the unzip dialog and result string to BookFragment.onFolderChosen; neither value is
 * checked here.
 */
final class BookUnzipListener implements UnzipListener {

    private final BookFragment target;

    private void dispatch(UnzipProgressDialog unzipProgressDialog, String result) {
        target.onFolderChosen(unzipProgressDialog, result);
    }

    public BookUnzipListener(BookFragment target) {
        this.target = target;
    }

    @Override
    public final void onUnzipFinished(UnzipProgressDialog unzipProgressDialog, String result) {
        dispatch(unzipProgressDialog, result);
    }
}
