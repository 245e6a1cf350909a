/*
 * Binds one File to a click handler: each click calls SettingActivity.clearCache with the file
 * given at construction and the clicked view.
 */
package net.garralin.scanviewer;

import android.view.View;

import java.io.File;

final class ClearCacheClickListener implements View.OnClickListener {

    private final SettingActivity target;

    /**
     * Fixed at construction, so every click reuses this same file.
     */
    private final File file;

    private void dispatch(View view) {
        target.clearCache(file, view);
    }

    public ClearCacheClickListener(SettingActivity target, File file) {
        this.target = target;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
