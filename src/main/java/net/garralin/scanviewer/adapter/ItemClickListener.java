/*
 * Wraps a ScanListAdapter as a View.OnClickListener, so one instance can be set on many views and
 * still pass along which view was clicked.
 */
package net.garralin.scanviewer.adapter;

import android.view.View;

final class ItemClickListener implements View.OnClickListener
{
    private final ScanListAdapter target;
	public ItemClickListener(ScanListAdapter target) { this.target = target; }
    /**
     * Every click goes to the ScanListAdapter's onItemClick.
     */
    private final void dispatchClick(View view) { target.onItemClick(view); }
    @Override public final void onClick(View view) { dispatchClick(view); }
}
