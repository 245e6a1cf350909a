package net.garralin.scanviewer;

import android.view.View;

/**
 * Routes clicks to SettingActivity.onBackClick; a wrongly typed target throws ClassCastException
 * on click.
 */
final class SettingBackClickListener implements View.OnClickListener {

    private final Object target;

    private void dispatch(View view) {
        ((SettingActivity) target).onBackClick(view);
    }

    public SettingBackClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
