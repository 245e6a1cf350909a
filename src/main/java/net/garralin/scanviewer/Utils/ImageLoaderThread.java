/*
 * Background worker that drains an ImageLoadHandler's queue until stopLoop is called. Each pass
 * peeks the oldest key, takes its view, decodes a bitmap at the handler's thumbSize, stores it in
 * the handler and posts message 0 carrying the view, so the handler sets the bitmap on its own
 * thread. A pass that did no work sleeps 10 ms before polling again.
 */
package net.garralin.scanviewer.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.widget.ImageView;

import net.garralin.scanviewer.R;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.ThumbCache;

class ImageLoaderThread extends Thread {
    /**
     * volatile so that the flag written by stopLoop on another thread is seen here; the loop
     * finishes its current pass and then exits.
     */
    private volatile boolean running = true;
    final ImageLoadHandler owner;
    private Context context;

    ImageLoaderThread(ImageLoadHandler owner, Context context) {
        super();
        this.owner = owner;
        this.context = context;
    }

    void stopLoop() {
        running = false;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        ImageView iv;
        boolean isIdle;
        ThumbCache thumbCache;

        // Created on this thread and reused for every load in the loop.
        thumbCache = new ThumbCache(context);
        while (running) {
            isIdle = true;
            // Get from pending list
            Object key = owner.peekKey();
            if (key != null) {
                iv = owner.takeView(key);
                // Null when the key was cancelled or was a duplicate whose view was already taken;
                // such a pass counts as idle.
                if (iv != null) {
                    isIdle = false;
                    bitmap = null;
                    if (key instanceof String) {
                        String fileName = (String)key;
                        // String keys are file names. Rotation is checked only when thumbSize
                        // exceeds 512, so a 240 thumbnail skips it.
                        bitmap = ImageUtils.loadBitmap(context, thumbCache, fileName, owner.thumbSize);
                        // Detect image rotation
                        if (owner.thumbSize > 512)
                            bitmap = ImageUtils.rotateBitmap(fileName, bitmap, true);
                    } else if (key instanceof Book) {
                        bitmap = ImageUtils.loadItemBitmap(context, thumbCache, (Book)key,true, owner.thumbSize);
                    }
                    // A failed decode, or a key that is neither String nor Book, gets the
                    // invalid_image resource, so the view always receives a bitmap.
                    if (bitmap == null)
                      bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.invalid_image);
                    // The bitmap must be stored before the message goes out, because handleMessage
                    // looks it up by view and ignores the message when it finds nothing.
                    owner.storeBitmap(iv, bitmap);
                    Message msg = owner.obtainMessage(0, iv);
                    owner.sendMessage(msg);
                }
            }
            // Sleeping only when idle lets queued requests run back to back, while an empty queue
            // costs one poll every 10 ms.
            if (isIdle) {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
