package net.garralin.scanviewer;

import android.widget.CompoundButton;

/**
 * Forwards the button and its new checked state to SettingActivity.onBookCountChanged on every
 * change.
 */
final class BookCountCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final Object target;

    private void dispatch(CompoundButton button, boolean isChecked) {
        ((SettingActivity) target).onBookCountChanged(button, isChecked);
    }

    public BookCountCheckListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        dispatch(button, isChecked);
    }
}
