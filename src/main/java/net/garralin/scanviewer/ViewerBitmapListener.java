package net.garralin.scanviewer;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Hands the loaded bitmap and its ImageView to ViewerActivity.onBitmapLoaded, on the caller's
 * thread.
 */
final class ViewerBitmapListener implements Utils.BitmapLoadListener {

    private final Object target;

    private void dispatch(ImageView imageView, Bitmap bitmap) {
        ((ViewerActivity) target).onBitmapLoaded(imageView, bitmap);
    }

    public ViewerBitmapListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
        dispatch(imageView, bitmap);
    }
}
