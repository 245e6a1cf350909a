package net.garralin.scanviewer.adapter;

import android.view.View;

final class ItemClickListener implements View.OnClickListener
{
    private final Object target;
	public ItemClickListener(Object target) { this.target = target; }
    /**
     * Every click casts target to ScanListAdapter, so target must be one.
     */
    private final void dispatchClick(View param0) { ((ScanListAdapter)target).onItemClick(param0); }
    @Override public final void onClick(View param0) { dispatchClick(param0); }
}
