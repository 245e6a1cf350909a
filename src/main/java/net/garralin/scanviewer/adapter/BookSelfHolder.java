/*
 * Holds one shelf row's views for the owning adapter: the name and count labels, the shelf layout
 * and the horizontal scroller, each looked up once from the inflated row.
 */
package net.garralin.scanviewer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garralin.scanviewer.R;
import net.garralin.scanviewer.Utils.HzScrollView;

class BookSelfHolder extends RecyclerView.ViewHolder {
    final ScanListAdapter owner;
    TextView name;
    TextView count;
    LinearLayout selfLayout;
    HzScrollView scrollView;

    BookSelfHolder(ScanListAdapter owner, View view) {
        super(view);
        this.owner = owner;
        // Any id missing from the row layout leaves that field null.
        name = view.findViewById(R.id.tvBookSelfName);
        count = view.findViewById(R.id.tvBookSelfCount);
        selfLayout = view.findViewById(R.id.layoutBookSelf);
        scrollView = view.findViewById(R.id.hzScrollView);
    }
}
