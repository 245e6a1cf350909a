package net.garralin.scanviewer;

import android.view.View;

/**
 * Forwards clicks to MainActionHandler.onActionClick; the target must be a MainActionHandler.
 */
final class ViewActionClickListener implements View.OnClickListener {

    private final Object target;

    private void dispatch(View view) {
        ((MainActionHandler) target).onActionClick(view);
    }

    public ViewActionClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
