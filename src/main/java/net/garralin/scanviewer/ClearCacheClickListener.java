package net.garralin.scanviewer;

import android.view.View;

import java.io.File;

/**
 * Binds a cache File at construction; each click passes it, with the view, to
 * SettingActivity.clearCache.
 */
final class ClearCacheClickListener implements View.OnClickListener {

    private final Object target;

    private final Object file;

    private void dispatch(View view) {
        ((SettingActivity) target).clearCache((File) file, view);
    }

    public ClearCacheClickListener(Object target, Object file) {
        this.target = target;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
