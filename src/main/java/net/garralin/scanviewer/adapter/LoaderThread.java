/*
 * Preloads thumbnails for a copy of the path list one path at a time, stopping after cancel or at
 * the first path for which preloadImage returns false.
 */
package net.garralin.scanviewer.adapter;

import java.util.ArrayList;

import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.store.ThumbCache;

class LoaderThread extends Thread {

    /**
     * Volatile so a cancel from another thread is seen; the flag is checked between paths, not
     * during one.
     */
    private volatile boolean running = true;
    private ArrayList<String> pending = new ArrayList<>();
    final ImageAdapter owner;

    private ThumbCache cache = null;

    LoaderThread(ImageAdapter owner, ArrayList<String> items) {
        super();
        this.owner = owner;
        this.pending.addAll(items);

        cache = new ThumbCache(owner.context);
    }

    void cancel() {
        this.running = false;
    }

    @Override
    public void run() {
        for (String path : pending) {
            if (running) {
                if (!ImageUtils.preloadImage(this.owner.context, cache, path, 240)) {
                    break;
                }
            } else {
                break;
            }
        }
    }
}
