/*
 * Shelf list for one book type. setSeriesList hands in the shelves, restarts cover loading and
 * starts a preloader on them. The header is drawn from the sync and continue fields, and each
 * setter rebinds only row 0. Covers are loaded per book through imageLoader and cancelled when a
 * row is recycled or the list is released. Clicks on covers and on the continue button pass
 * through ItemClickListener to onItemClick, then on to the BookClickListener.
 */
package net.garralin.scanviewer.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.garralin.scanviewer.App;
import net.garralin.scanviewer.R;
import net.garralin.scanviewer.Utils.ImageLoadHandler;
import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.BookDb;
import net.garralin.scanviewer.store.Shelf;

/**
 * Position 0 is the header (sync status and continue button), position 1 the ad row, and every
 * later position one shelf with a cover per book.
 */
public class ScanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_HEADER = 0;
    private final int TYPE_AD = 1;
    private final int TYPE_SHELF = 2;
    /**
     * Rows before the first shelf, so shelf i sits at position i + 2.
     */
    private final int headerCount = 2;

    /**
     * The single ad view, moved into whichever ad row was created last.
     */
    public AdView adView = null;
    /**
     * resumeAd loads again while this is false.
     */
    public boolean adLoaded = false;

    private Context context = null;
    /**
     * 0 selects the folder key in onItemClick, and any other value the zip key.
     */
    private int bookType = -1;
    private BookClickListener listener = null;
    private LayoutInflater inflater;
    /**
     * Null until setSeriesList, so only the header and ad rows are counted.
     */
    private ArrayList<Shelf> items = null;
    private ImageLoadHandler imageLoader = null;
    /**
     * Replaced with each new list and cancelled in release.
     */
    private BookPreloader preloader = null;

    // Header state
    private boolean syncVisible = false;
    /**
     * Null until a SEARCH_DATA or ANALSYS_DATA message arrives.
     */
    private String syncText = null;
    private int syncPercent = 0;
    private boolean latestVisible = false;

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View view) {
            super(view);
        }
    }

    public ScanListAdapter(Context context, int bookType, BookClickListener listener) {
        super();
        this.context = context;
        this.bookType = bookType;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoadHandler(context, 240, null);
    }

    /**
     * Any running preloader is cancelled and a new one starts on the given list.
     */
    public void setSeriesList(ArrayList<Shelf> items) {
        this.items = items;
        // The old preloader is cancelled so it stops working on a list that is no longer shown.
        if (preloader != null) {
            preloader.cancel();
        }
        preloader = new BookPreloader(this, context, items);
        preloader.start();
        // Loading is restarted, since release may have stopped it.
        imageLoader.restart(context);
        // A full refresh, as both the row count and the contents may change.
        notifyDataSetChanged();
    }

    /**
     * SEARCH_DATA and ANALSYS_DATA replace the status text; ZIP_PROGRESS only moves the bar.
     */
    public void setMode(String action, String name, String message, int percent) {
        // Any other action keeps the earlier text but still takes the percent below.
        if (action.equals("net.garralin.scanviewer.SEARCH_DATA")) {
            syncText = context.getString(R.string.sync_search, name, message);
        } else if (action.equals("net.garralin.scanviewer.ANALSYS_DATA")) {
            syncText = context.getString(R.string.sync_analysis, name, message);
        }
        syncPercent = percent;
        // Any progress message makes the sync bar visible again.
        syncVisible = true;
        // Only the header row is rebound; the shelves are left alone.
        notifyItemChanged(0);
    }

    public void setZipProgressVisible(boolean visible) {
        syncVisible = visible;
        notifyItemChanged(0);
    }

    public void setLatestVisible(boolean visible) {
        latestVisible = visible;
        notifyItemChanged(0);
    }

    // A failed first load is tried again on resume.
    public void resumeAd() {
        if (!adLoaded) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        adView.resume();
    }

    /**
     * Stops both loaders and drops the covers of the rows shown, before the image cache is
     * cleared.
     */
    public void release(RecyclerView rv) {
        // Loading stops before the covers are dropped and the cache is cleared, so no image is set
        // after the clear.
        imageLoader.release();
        if (preloader != null) {
            preloader.cancel();
            preloader = null;
        }
        // Only attached rows are visited here, as onViewRecycled has already cleared recycled
        // ones.
        for (int i = 0; i < rv.getChildCount(); i++) {
            // A row without a layoutBookSelf view gives null and is skipped.
            LinearLayout layout = rv.getChildAt(i).findViewById(R.id.layoutBookSelf);
            if (layout != null) {
                recycleCovers(layout);
            }
        }
        ImageUtils.clearCache();
    }

    /**
     * The continue button opens the last book read of this type; covers carry their Book as tag
     * and their row's Shelf on the parent layout.
     */
    public void onItemClick(View v) {
        if (v.getId() == R.id.btnContinue) {
            SharedPreferences pref = ImageUtils.getPreferences(context);
            // These are the same keys MainActivity checks when it shows or hides the continue
            // button.
            String path = pref.getString(bookType == 0 ? "latest_folder_path" : "latest_zip_path", null);
            Book book = null;
            if (path != null) {
                book = new BookDb(context).getBook(path);
            }
            // Nothing left to continue, e.g. after the file was found gone.
            if (book == null) {
                setLatestVisible(false);
                return;
            }
            // A null shelf with resume true marks the continue path for the listener.
            listener.onBookClick(null, book, true);
            return;
        }
        Book book = (Book) v.getTag();
        // The cover's parent is the row's selfLayout, which bindShelf tags with its Shelf.
        Shelf shelf = (Shelf) ((View) v.getParent()).getTag();
        listener.onBookClick(shelf, book, false);
    }

    private void recycleCovers(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Every child is a cover ImageView, since bindShelf adds nothing else.
            ImageView imageView = (ImageView) layout.getChildAt(i);
            Book book = (Book) imageView.getTag();
            if (book != null) {
                imageLoader.cancelRequest(book, imageView);
            }
            // The drawable is cleared even for an untagged view, so no shown bitmap is left
            // referenced.
            imageView.setImageDrawable(null);
        }
    }

    private void bindHeader(View itemView) {
        itemView.findViewById(R.id.layoutSync).setVisibility(syncVisible ? View.VISIBLE : View.GONE);
        ((TextView) itemView.findViewById(R.id.tvSyncStatus)).setText(syncText);
        ((ProgressBar) itemView.findViewById(R.id.pbSync)).setProgress(syncPercent);
        itemView.findViewById(R.id.btnContinue).setVisibility(latestVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Covers are rebuilt on each bind. A row of pageSize 11 frames the book at its reading
     * position.
     */
    private void bindShelf(BookSelfHolder holder, Shelf shelf) {
        holder.name.setText(shelf.title);
        // Read on each bind, so a settings change shows once the rows are rebound.
        if (App.isBookCountShow(ImageUtils.getPreferences(context))) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(shelf.books.size()));
        } else {
            holder.count.setVisibility(View.GONE);
        }
        // A reused holder still shows the previous shelf, so its pending loads are cancelled
        // before its views are removed.
        recycleCovers(holder.selfLayout);
        holder.selfLayout.removeAllViews();
        holder.selfLayout.setTag(shelf);
        float density = context.getResources().getDisplayMetrics().density;
        // 3 dp, e.g. 9 px at density 3.
        int pad = (int) (3 * density);
        for (int i = 0; i < shelf.books.size(); i++) {
            Book book = shelf.books.get(i);
            ImageView imageView = new ImageView(context);
            // Covers are 90 by 120 dp, which is 270 by 360 px at density 3.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (90 * density), (int) (120 * density));
            params.rightMargin = pad;
            imageView.setLayoutParams(params);
            imageView.setPadding(pad, pad, pad, pad);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only a row of pageSize 11 highlights a cover, the one at the shelf's position index.
            if (shelf.pageSize == 11 && i == shelf.position) {
                imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }
            // The tag is read back by onItemClick and recycleCovers.
            imageView.setTag(book);
            imageView.setOnClickListener(new ItemClickListener(this));
            holder.selfLayout.addView(imageView);
            imageLoader.enqueue(book, imageView);
        }
    }

    @Override
    public int getItemCount() {
        // Header and ad rows are always present, even before any shelves arrive.
        if (items == null) return headerCount;
        return items.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position == 1) {
            return TYPE_AD;
        }
        return TYPE_SHELF;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookSelfHolder) {
            // Position 2 maps to items[0].
            bindShelf((BookSelfHolder) holder, items.get(position - headerCount));
        } else if (position == 0) {
            bindHeader(holder.itemView);
        }
    }

    /**
     * There is one ad view; a new ad row takes it over from the old one and loads again.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        View itemView;
        switch (viewType) {
            case TYPE_HEADER:
                itemView = inflater.inflate(R.layout.item_book_header, parent, false);
                itemView.findViewById(R.id.btnContinue).setOnClickListener(new ItemClickListener(this));
                result = new RowHolder(itemView);
                break;
            case TYPE_AD:
                itemView = inflater.inflate(R.layout.item_ad, parent, false);
                if (adView == null) {
                    adView = new AdView(context);
                    adView.setAdListener(new AdLoadListener(this));
                } else if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                ((ViewGroup) itemView.findViewById(R.id.layoutAd)).addView(adView);
                // Each new ad row requests an ad again, whether or not an earlier load succeeded.
                adView.loadAd(new AdRequest.Builder().build());
                result = new RowHolder(itemView);
                break;
            case TYPE_SHELF:
                itemView = inflater.inflate(R.layout.item_book_self, parent, false);
                result = new BookSelfHolder(this, itemView);
                break;
            // getItemViewType returns only 0, 1 or 2, so this case gives null.
            default:
                break;
        }
        return result;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only shelf rows hold covers that need their loads cancelled.
        if (holder instanceof BookSelfHolder) {
            recycleCovers(((BookSelfHolder) holder).selfLayout);
        }
        super.onViewRecycled(holder);
    }
}
