/*
 * Holds the three thumbnails and three name labels of one grid row for ImageAdapter, which fills
 * them left to right from consecutive list indexes. Each image, but not its label, gets the
 * adapter's shared click listener, so clickListener must be set before the first row is created.
 */
package net.garralin.scanviewer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.garralin.scanviewer.R;

class ImageRowHolder extends RecyclerView.ViewHolder {
    ImageView image0;
    TextView name0;
    ImageView image1;
    TextView name1;
    ImageView image2;
    TextView name2;

    final ImageAdapter owner;

    ImageRowHolder(ImageAdapter owner, View view) {
        super(view);
        this.owner = owner;
        image0 = view.findViewById(R.id.ivImage0);
        image0.setOnClickListener(owner.clickListener);
        image1 = view.findViewById(R.id.ivImage1);
        image1.setOnClickListener(owner.clickListener);
        image2 = view.findViewById(R.id.ivImage2);
        image2.setOnClickListener(owner.clickListener);
        name0 = view.findViewById(R.id.tvName0);
        name1 = view.findViewById(R.id.tvName1);
        name2 = view.findViewById(R.id.tvName2);
    }
}
