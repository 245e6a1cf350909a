package net.garralin.scanviewer;

import android.view.View;

final class ViewerClickListener implements View.OnClickListener {

    private final Object target;

    private void dispatch(View view) {
        // The target must be a View, not an activity, or this cast throws.
        ((View) target).setVisibility(View.GONE);
    }

    public ViewerClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        dispatch(view);
    }
}
