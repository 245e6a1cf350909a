/*
 * Routes each click to SettingActivity.showEncodingMenu with the clicked view; the listener holds
 * no state besides the activity.
 */
package net.garralin.scanviewer;

import android.view.View;

final class EncodingMenuClickListener implements View.OnClickListener {

    private final SettingActivity target;

    private void dispatch(View view) {
        target.showEncodingMenu(view);
    }

    public EncodingMenuClickListener(SettingActivity target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
