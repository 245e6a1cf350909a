/*
 * Runs after a bitmap loads into an image view: it records the bitmap's width and height together
 * with the activity's current rotation through setScaleTags, then applies zoom for that rotation.
 */
package net.garralin.scanviewer;

import net.garralin.scanviewer.Utils.BitmapLoadListener;
import net.garralin.scanviewer.Utils.TouchImageView;
import android.graphics.Bitmap;
import android.widget.ImageView;

final class ViewerBitmapListener implements BitmapLoadListener {

    private final ViewerActivity target;

    private void dispatch(ImageView imageView, Bitmap bitmap) {
        // The ImageView must be a TouchImageView or the cast throws; rotation is read when the
        // load finishes, so a later change is not seen until the next load.
        ViewerActivity.setScaleTags((TouchImageView) imageView, bitmap.getWidth(), bitmap.getHeight(), target.rotation);
        ViewerActivity.applyZoom((TouchImageView) imageView, target.rotation);
    }

    public ViewerBitmapListener(ViewerActivity target) {
        this.target = target;
    }

    @Override
    public final void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
        dispatch(imageView, bitmap);
    }
}
