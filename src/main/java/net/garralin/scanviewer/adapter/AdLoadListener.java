/*
 * Flags the owning adapter's ad as loaded, then shows the ad view's parent and hides the loading
 * label looked up from the grandparent.
 */
package net.garralin.scanviewer.adapter;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import net.garralin.scanviewer.R;

final class AdLoadListener extends AdListener {
    final ScanListAdapter owner;

    AdLoadListener(ScanListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded()
    {
        super.onAdLoaded();
        // This is set before the view checks, so the flag holds even when the ad view is detached
        // and nothing is shown.
        owner.adLoaded = true;

        View view = (View)owner.adView.getParent();
        if( view != null ){
            view.setVisibility(View.VISIBLE);
            View pView = (View)view.getParent();
            if( pView != null ) {
                TextView pTv = pView.findViewById(R.id.tvAdLoading);
                if (pTv != null)
                    pTv.setVisibility(View.GONE);
            }
        }
    }
}
