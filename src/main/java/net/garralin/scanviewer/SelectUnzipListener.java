package net.garralin.scanviewer;

/**
 * Forwards the finished unzip's dialog and result string to SelectActivity.onUnzipFinished without
 * inspecting either.
 */
final class SelectUnzipListener implements Utils.UnzipListener {

    private final Object target;

    private void dispatch(Utils.UnzipProgressDialog unzipProgressDialog, String result) {
        ((SelectActivity) target).onUnzipFinished(unzipProgressDialog, result);
    }

    public SelectUnzipListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onUnzipFinished(Utils.UnzipProgressDialog unzipProgressDialog, String result) {
        dispatch(unzipProgressDialog, result);
    }
}
