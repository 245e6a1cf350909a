/*
 * Relays each check-state change of a compound button to SettingActivity.onTransTopChanged,
 * passing the button and its new checked state unchanged; the listener keeps no state beyond the
 * activity reference.
 */
package net.garralin.scanviewer;

import android.widget.CompoundButton;

final class TransTopCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final SettingActivity target;

    private void dispatch(CompoundButton compoundButton, boolean isChecked) {
        target.onTransTopChanged(compoundButton, isChecked);
    }

    public TransTopCheckListener(SettingActivity target) {
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        dispatch(compoundButton, isChecked);
    }
}
