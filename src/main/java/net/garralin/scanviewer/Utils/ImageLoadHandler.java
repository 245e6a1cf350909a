/*
 * Loads thumbnails on a background thread and hands them to ImageViews on the thread whose Looper
 * this handler was created on. Callers enqueue a key, either a file name String or a Book,
 * together with its view. The ImageLoaderThread started in the constructor peeks and takes keys in
 * order, decodes a bitmap, stores it per view and sends message 0 back. handleMessage then removes
 * that bitmap, sets it on the view and notifies the listener. The two maps and the key list are
 * shared by both threads, and every access to them is synchronized on this handler.
 */
package net.garralin.scanviewer.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageLoadHandler extends Handler {
    private final int messageType = 0;
    /**
     * Maps each key to the view waiting for it; enqueuing the same key twice keeps only the later
     * view.
     */
    private Map<Object, ImageView> pendingViews = new HashMap<>();
    /**
     * Decoded bitmaps waiting for delivery, keyed by view; a second load for the same view before
     * delivery replaces the first entry.
     */
    private Map<ImageView, Bitmap> loadedBitmaps = new HashMap<>();
    /**
     * Keys in request order, and the loader always takes the first. A duplicate key leaves an
     * extra entry; takeView later removes it and returns null, so the loader skips it.
     */
    private ArrayList<Object> pendingKeys = new ArrayList<>();
    private ImageLoaderThread loaderThread = null;
    private BitmapLoadListener listener = null;
    int thumbSize = 240;

    public ImageLoadHandler(Context context, int thumbSize, BitmapLoadListener listener) {
        super();
        this.thumbSize = thumbSize;
        this.listener = listener;
        loaderThread = new ImageLoaderThread(this, context);
        loaderThread.start();
    }

    /**
     * Returns the oldest key without removing it, or null when the queue is empty; the loader
     * follows it with takeView.
     */
    final synchronized Object peekKey() {
        if (pendingKeys.size() > 0) {
            return pendingKeys.get(0);
        } else {
            return null;
        }
    }

    final ImageView takeView(Object key) {
        ImageView iv;
        synchronized (this) {
            iv = pendingViews.remove(key);
            pendingKeys.remove(key);
        }
        return iv;
    }

    final void storeBitmap(ImageView view, Bitmap bitmap) {
        synchronized (this) {
            loadedBitmaps.put(view, bitmap);
        }
    }

    /**
     * Drops a pending request along with any bitmap decoded for the view but not yet delivered,
     * recycling it unless the ImageUtils cache holds it. A message already sent for that view then
     * finds nothing in handleMessage and leaves the view unchanged.
     */
    public void cancelRequest(Object key, ImageView view) {
        synchronized (this) {
            pendingViews.remove(key);
            pendingKeys.remove(key);
            Bitmap b = loadedBitmaps.remove(view);
            if (b != null && !b.isRecycled() && !ImageUtils.isCached(b)) {
                b.recycle();
            }
        }
    }

    public void enqueue(Object key, ImageView view) {
        synchronized (this) {
            pendingViews.put(key, view);
            pendingKeys.add(key);
        }
    }

    /**
     * Starts a new loader only when none exists, that is after release; otherwise the call has no
     * effect.
     */
    public void restart(Context context) {
        if (loaderThread == null) {
            loaderThread = new ImageLoaderThread(this, context);
            loaderThread.start();
        }
    }

    /**
     * The loader thread stops after its current pass. Undelivered bitmaps are detached from their
     * views before they are recycled, except those held by the ImageUtils cache.
     */
    public synchronized void release() {
        if (loaderThread != null) {
            loaderThread.stopLoop();
            loaderThread = null;
        }

        // Clear queues
        pendingViews.clear();
        pendingKeys.clear();
        // Free memory
        for (ImageView view: loadedBitmaps.keySet()) {
            view.setImageDrawable(null);
            Bitmap b = loadedBitmaps.get(view);
            if (b != null && !b.isRecycled() && !ImageUtils.isCached(b)) b.recycle();
        }
        loadedBitmaps.clear();
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 0 is handled, the value ImageLoaderThread passes to obtainMessage; msg.obj is
        // the target view.
        switch (msg.what) {
            // Message from loader thread
            case messageType:
                ImageView view = (ImageView)msg.obj;
                Bitmap b;
                synchronized (this) {
                    b = loadedBitmaps.remove(view);
                }
                // A null bitmap here means the request was cancelled or released after the message
                // was sent.
                if (b != null && !b.isRecycled()) {
                    view.setImageBitmap(b);
                    if (listener != null)
                        listener.onBitmapLoaded(view, b);
                }
                break;
        }
    }
}
