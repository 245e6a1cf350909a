package net.garralin.scanviewer;

import android.widget.CompoundButton;

/**
 * Forwards to SettingActivity.onTransTopChanged; it also fires when setChecked changes the state
 * from code.
 */
final class TransTopCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final Object target;

    private void dispatch(CompoundButton compoundButton, boolean isChecked) {
        ((SettingActivity) target).onTransTopChanged(compoundButton, isChecked);
    }

    public TransTopCheckListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        dispatch(compoundButton, isChecked);
    }
}
