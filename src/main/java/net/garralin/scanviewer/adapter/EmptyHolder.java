/*
 * Wraps the spacer view at adapter position 0, whose top padding and height ImageAdapter sets.
 */
package net.garralin.scanviewer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class EmptyHolder extends RecyclerView.ViewHolder {

    final ImageAdapter owner;

    EmptyHolder(ImageAdapter owner, View view) {
        super(view);
        this.owner = owner;
    }
}
