/*
 * Callback told on the handler's thread once a loaded bitmap has been set on its ImageView.
 */
package net.garralin.scanviewer.Utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapLoadListener {
    void onBitmapLoaded(ImageView view, Bitmap bitmap);
}
