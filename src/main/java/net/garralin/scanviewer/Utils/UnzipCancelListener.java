/*
 * Click listener that hands each click, with its view, to the held UnzipProgressDialog's
 * onCancelClicked method.
 */
package net.garralin.scanviewer.Utils;

import android.view.View;

final class UnzipCancelListener implements View.OnClickListener {
    private final UnzipProgressDialog target;

    public UnzipCancelListener(UnzipProgressDialog target) { this.target = target; }

    @Override
    public void onClick(View view) { target.onCancelClicked(view); }
}
