package net.garralin.scanviewer;

import android.view.View;

/**
 * Routes clicks to SettingActivity.openLicense, passing the clicked view through unchanged.
 */
final class LicenseClickListener implements View.OnClickListener {

    private final SettingActivity target;

    private void dispatch(View view) {
        target.openLicense(view);
    }

    public LicenseClickListener(SettingActivity target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
