/*
 * Connects a back control to SettingActivity; no state is kept beyond the activity reference.
 */
package net.garralin.scanviewer;

import android.view.View;

/**
 * Routes clicks to SettingActivity.onBackClick with the clicked view.
 */
final class SettingBackClickListener implements View.OnClickListener {

    private final SettingActivity target;

    private void dispatch(View view) {
        target.onBackClick(view);
    }

    /**
     * Each instance serves exactly one activity, fixed here; the clicked view is forwarded, not
     * stored.
     */
    public SettingBackClickListener(SettingActivity target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
