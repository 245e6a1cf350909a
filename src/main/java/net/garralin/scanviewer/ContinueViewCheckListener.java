/*
 * Relays each check-state change of a compound button to SettingActivity.onContinueViewChanged,
 * passing the button and its new checked state unchanged; the listener keeps no state beyond the
 * activity reference.
 */
package net.garralin.scanviewer;

import android.widget.CompoundButton;

final class ContinueViewCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final SettingActivity target;

    private void dispatch(CompoundButton button, boolean isChecked) {
        target.onContinueViewChanged(button, isChecked);
    }

    public ContinueViewCheckListener(SettingActivity target) {
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        dispatch(button, isChecked);
    }
}
