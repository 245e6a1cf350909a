package net.garralin.scanviewer;

import android.view.View;

/**
 * Routes clicks to SettingActivity.openLicense; the target's type is checked only when clicked.
 */
final class LicenseClickListener implements View.OnClickListener {

    private final Object target;

    private void dispatch(View view) {
        ((SettingActivity) target).openLicense(view);
    }

    public LicenseClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
