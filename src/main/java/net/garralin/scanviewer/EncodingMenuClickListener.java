package net.garralin.scanviewer;

import android.view.View;

/**
 * Routes clicks to SettingActivity.showEncodingMenu, passing the clicked view through unchanged.
 */
final class EncodingMenuClickListener implements View.OnClickListener {

    private final Object target;

    private void dispatch(View view) {
        ((SettingActivity) target).showEncodingMenu(view);
    }

    public EncodingMenuClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
