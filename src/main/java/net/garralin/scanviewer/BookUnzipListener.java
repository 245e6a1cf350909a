package net.garralin.scanviewer;

/**
 * Forwards the unzip dialog and result string to BookFragment.onUnzipFinished; neither value is
 * checked here.
 */
final class BookUnzipListener implements Utils.UnzipListener {

    private final Object target;

    private void dispatch(Utils.UnzipProgressDialog unzipProgressDialog, String result) {
        ((BookFragment) target).onUnzipFinished(unzipProgressDialog, result);
    }

    public BookUnzipListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onUnzipFinished(Utils.UnzipProgressDialog unzipProgressDialog, String result) {
        dispatch(unzipProgressDialog, result);
    }
}
