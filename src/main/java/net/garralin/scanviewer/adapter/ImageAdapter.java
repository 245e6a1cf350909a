/*
 * Feeds a RecyclerView with a spacer row followed by rows of three image thumbnails built from a
 * list of file paths. Each row position maps to three consecutive list indexes. Binding cancels
 * any load still pending for a view's previous path and then queues the new path on an
 * ImageLoadHandler, while a LoaderThread preloads thumbnails for the whole list in the background.
 * Views are cleared and their loads cancelled when they leave the window and bound again when they
 * return; release stops all of this and clears the image cache.
 */
package net.garralin.scanviewer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.garralin.scanviewer.App;
import net.garralin.scanviewer.R;
import net.garralin.scanviewer.Utils.FileUtils;
import net.garralin.scanviewer.Utils.ImageLoadHandler;
import net.garralin.scanviewer.Utils.ImageUtils;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_EMPTY = 0;
    private final int TYPE_IMAGE = 1;

    private ArrayList<String> items = null;

    private LayoutInflater inflater;
    private FileUtils titleFormatter = new FileUtils();

    private LoaderThread loadingThread = null;
    private ImageLoadHandler imageLoader = null;
    Context context = null;
    private int topPadding = 0;
    /**
     * Thumbnails per row; onBindViewHolder binds exactly three views, so this must stay 3.
     */
    private final int columnCount = 3;
    View.OnClickListener clickListener = null;


    public ImageAdapter(Context context, ArrayList<String> items, View.OnClickListener clickListener) {
        super();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        updateItems(context, this.items);
    }

    private void bindImage(String path, int position, ImageView imageView, TextView labelView) {

        if (path != null) {
            labelView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            labelView.setText(titleFormatter.getFileName(path));
            // The tag holds the list index this view last showed, or -1 after recycleImage, so the
            // old request can be cancelled before the view is reused.
            Integer indx = (Integer) imageView.getTag();
            if (indx != null) {
                if (indx >= 0 && indx < items.size()) {
                    String prevPath = items.get(indx);
                    imageLoader.cancelRequest(prevPath, imageView);
                }
            }
            imageView.setTag(position);
            // Clearing the drawable keeps the earlier picture from showing until the new one
            // loads.
            imageView.setImageDrawable(null);
            imageLoader.enqueue(path, imageView);
        } else {
            labelView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
    }

    private void recycleImage(View itemView) {
        if (itemView != null) {
            ImageView imageView = itemView.findViewById(R.id.ivImage);
            if (imageView != null) {
                imageView.setImageDrawable(null);
                // The tag is the item index that bindImage set.
                Integer indx = (Integer) imageView.getTag();
                if (indx != null && indx >= 0 && indx < items.size()) {
                    // Marking the view with -1 stops a later bind from cancelling the same request
                    // again.
                    imageView.setTag(-1);
                    imageLoader.cancelRequest(items.get(indx), imageView);
                }
            }
        }
    }

    private void applyTopPadding(EmptyHolder holder) {
        boolean transparentToolbar = App.isTransTop(ImageUtils.getPreferences(context));
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        int padding = transparentToolbar ? topPadding : 0;
        holder.itemView.setPadding(0, padding, 0, 0);
        // With an opaque toolbar the spacer collapses to zero height.
        layoutParams.height = padding;
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void updateItems(Context context, ArrayList<String> items) {
        if (items != null) {
            this.items = items;
            // The preloader starts only once; a later list keeps the same thread, which goes on
            // with the list it was first given.
            if (this.loadingThread == null) {
                loadingThread = new LoaderThread(this, items);
                loadingThread.start();
            }
            if (this.imageLoader != null) {
                imageLoader.restart(context);
            } else {
                // 240 is the same value LoaderThread passes to preloadImage.
                imageLoader = new ImageLoadHandler(context, 240, null);
            }
            notifyDataSetChanged();
        }
    }

    public void release(RecyclerView rv) {
        if (this.imageLoader != null) {
            imageLoader.release();
        }
        if (this.loadingThread != null) {
            loadingThread.cancel();
            loadingThread = null;
        }
        // Only attached children still hold loads, because detached ones were already cleared in
        // onViewDetachedFromWindow.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            recycleImage(v);
        }
        ImageUtils.clearCache();
    }

    @Override
    public int getItemCount() {
        if (items == null) return 1;
        int count = items.size();
        // Rows are ceil(count / 3) plus the spacer, so 7 paths give 2 + 1 + 1 = 4 positions and a
        // null list gives only the spacer.
        return count / this.columnCount + ((count % this.columnCount) > 0 ? 1 : 0) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_EMPTY;
        }
        return TYPE_IMAGE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyHolder) {
            applyTopPadding((EmptyHolder) holder);
            return;
        }
        if (holder instanceof ImageRowHolder) {
            ImageRowHolder imageHolder = (ImageRowHolder) holder;
            // Row position p covers indexes 3(p-1) to 3(p-1)+2, so position 2 shows items 3, 4 and
            // 5; an index past the end hides its cell.
            int indx = (position - 1) * this.columnCount;
            String path = indx < items.size() ? items.get(indx) : null;
            bindImage(path, indx, imageHolder.image0, imageHolder.name0);
            path = ++indx < items.size() ? items.get(indx) : null;
            bindImage(path, indx, imageHolder.image1, imageHolder.name1);
            path = ++indx < items.size() ? items.get(indx) : null;
            bindImage(path, indx, imageHolder.image2, imageHolder.name2);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        View itemView;
        switch (viewType) {
            case TYPE_EMPTY:
                itemView = inflater.inflate(R.layout.item_empty, parent, false);
                result = new EmptyHolder(this, itemView);
                break;
            case TYPE_IMAGE:
                itemView = inflater.inflate(R.layout.item_image, parent, false);
                result = new ImageRowHolder(this, itemView);
                break;
            default:
                break;
        }
        // getItemViewType only returns 0 or 1, so the null default is never reached.
        return result;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Rebinding on every attach restores the picture and the load that
        // onViewDetachedFromWindow removed.
        onBindViewHolder(holder, holder.getAdapterPosition());
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        //снимаем ссылку на изображение из ImageView и делаем запрос на отмену загрузки для него
        recycleImage(holder.itemView);
        super.onViewDetachedFromWindow(holder);
    }
}
