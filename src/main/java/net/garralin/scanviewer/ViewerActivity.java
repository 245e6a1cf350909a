/*
 * Full-screen image viewer activity for a book. It reads the book, its list of image paths and a
 * start page from the launching intent, and shows the pages in a pager whose item order is
 * reversed in right-to-left mode. Static state (images, position, book, restoreZoom) is read by
 * the static helpers toPageIndex, pageFocusX and applyZoom, so onCreate must fill it before the
 * pager or the image loader call them. Each loaded bitmap gets fit-to-width and fit-to-height
 * factors from setScaleTags, and then a zoom and focus from applyZoom. On pause it records the
 * last page, zoom state and a thumbnail, and popup menus for reading side and scale mode pass
 * choices to listener objects.
 */
package net.garralin.scanviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.garralin.scanviewer.Utils.DetectViewPager;
import net.garralin.scanviewer.Utils.TouchImageView;
import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.Utils.FileUtils;
import net.garralin.scanviewer.Utils.ImageLoadHandler;
import net.garralin.scanviewer.Utils.PreviewDialog;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.BookDb;
import net.garralin.scanviewer.store.DataSyncTask;
import net.garralin.scanviewer.store.ThumbCache;

public class ViewerActivity extends AppCompatActivity {

    /**
     * Stores fit factors on the view as Float tags, comparing the image aspect (h/w) with the
     * screen aspect in the current orientation. Landscape swaps the screen sides. Example on a
     * 1080x1920 screen in portrait: sar is about 1.78. A 1000x1000 image (ar 1) gets scale_height
     * 1.78 and scale_width 1. A 1000x3000 image (ar 3) gets scale_width about 1.69 and
     * scale_height 1. When ar equals sar, both are 1.
     */
    public static void setScaleTags(TouchImageView iv, int w, int h, int rot) {
        float ar = (float)h / (float)w;
        float sar = 0f;
        if (rot == ROTATION_LAND || rot == ROTATION_LAND_R)
            sar = ((float) ImageUtils.screenWidth) / ((float) ImageUtils.screenHeight);
        else
            sar = ((float) ImageUtils.screenHeight) / ((float) ImageUtils.screenWidth);
        if (ar < sar)
            iv.setTag(R.string.scale_height, sar / ar);
        else {
            iv.setTag(R.string.scale_height, 1f);
        }
        if (ar > sar) {
            iv.setTag(R.string.scale_width, ar / sar);
        } else {
            iv.setTag(R.string.scale_width, 1f);
        }
    }

    /**
     * Scale types and sides are 0 to 2 because the popup menus pick their checked item at value +
     * 1. Rotation values follow the display rotation codes noted in onCreate.
     */
    static final int SCALE_HEIGHT = 0;
    static final int SCALE_WIDTH = 1;
    static final int SCALE_FIX = 2;
    static final int SIDE_LEFT = 0;
    static final int SIDE_CENTER = 1;
    static final int SIDE_RIGHT = 2;
    static final int TYPE_FOLDER = 0;
    static final int ROTATION_LAND = 1;
    static final int ROTATION_LAND_R = 3;

    /**
     * images holds the physical page order, and position is a physical page index, not a pager
     * item index; the two differ in right-side mode.
     */
    static ArrayList<String> images = null;
    static int position = 0;

    static Book book = null;

    private Map<String, byte[]> entryBytes = new HashMap<>(); // file names to raw entry name bytes
    DetectViewPager pager = null;
    private View bottomMenu = null;

    boolean menuVisible = true;
    private View layout = null;
    public ImageLoadHandler imageCache = null;

    FileUtils pathHelper = new FileUtils();
    BookDb bookStore = null;
    boolean navigating = false;
    PhotoGestureListener pageListener = new PhotoGestureHandler(this);
    android.support.v7.view.menu.MenuBuilder.Callback pageSideListener = new PageSideMenuListener(this);
    android.support.v7.view.menu.MenuBuilder.Callback scaleListener = new ScaleMenuListener(this);
    private static boolean restoreZoom = false;
    public int rotation;

    /**
     * The pager keeps only a few page views alive. Each photo view carries its pager item index as
     * a tag under R.id.ivPhoto, and that index is converted back to a page index to match
     * position. Returns null when the current page view is not attached yet.
     */
    private TouchImageView findCurrentPhotoView() {
        // get display image view from viewpager
        int n = pager.getChildCount();
        for(int i=0; i<n; ++i ) {
            View c = pager.getChildAt(i);
            if (c != null) {
              TouchImageView iv = c.findViewById(R.id.ivPhoto);
              if (iv != null) {
                  int index = (int) iv.getTag(R.id.ivPhoto);
                  if (toPageIndex(index) == position)
                      return iv;
              }
            }
        }
        return null;
    }

    /**
     * Picks the horizontal zoom focus for a wide page: 0.1 shows its left edge first, 0.9 its
     * right edge. In left mode, pages at or after the current one open at the left edge and
     * earlier ones at the right. In right mode, index is a pager item, so it is compared with the
     * converted current position. Center mode and any unknown side give 0.5.
     */
    private static float pageFocusX(int index) {
        switch(book.side) {
            case SIDE_LEFT:
                return index >= position ? 0.1f : 0.9f;
            case SIDE_CENTER:
                return 0.5f;
            case SIDE_RIGHT:
                return index > toPageIndex(position) ? 0.1f : 0.9f;
        }
        return 0.5f;
    }

    /** get real physical page index because the pic views are in revert order in right side mode */
    static int toPageIndex(int index) {
        // Example with 10 images in right mode: page 0 maps to item 9 and page 9 to item 0. The
        // mapping is its own inverse, so it converts both ways.
        if (book.side == SIDE_RIGHT)
            return images.size()-index-1;
        return index;
    }

    /** enter fullscreen mode (immersive) */
    final void enterImmersive() {
        // hide action bar
        android.support.v7.app.ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
            actionbar.hide();
        // hide bottom menu
        bottomMenu.setVisibility(View.GONE);
        menuVisible = false;
        // enter immersive
        layout = findViewById(R.id.layout);
        // Sticky immersive lets a swipe reveal the bars briefly without clearing these flags.
        int uiFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        layout.setSystemUiVisibility(uiFlag);
    }

    /**
     * Reads the visible part of the image as a normalized rect. It reports the start when that
     * area touches the right edge (1f) in left or center mode, or the left edge (0f) in right
     * mode. Returns false when no current view is found.
     */
    final boolean isAtStart() {
        TouchImageView iv = findCurrentPhotoView();
        if (iv != null) {
            RectF r = iv.getZoomedRect();
            if (book.side == SIDE_RIGHT) {
                if (r.left == 0f)
                    return true;
            }
            else {
                if (r.right == 1f)
                    return true;
            }
        }
        return false;
    }

    final boolean isAtEnd() {
        TouchImageView iv = findCurrentPhotoView();
        if (iv != null) {
            RectF r = iv.getZoomedRect();
            if (book.side == SIDE_RIGHT) {
                if (r.right == 1f)
                    return true;
            }
            else {
                if (r.left == 0f)
                    return true;
            }
        }
        return false;
    }

    /** save zoom state of current image to DB */
    private void saveZoomState() {
        bookStore.updateLatest(book);
        TouchImageView iv = findCurrentPhotoView();
        if (iv != null) {
            if (toPageIndex((int)iv.getTag(R.id.ivPhoto)) == position) {
                PointF pos = iv.getScrollPosition();
                book.scale.posX = pos.x;
                book.scale.posY = pos.y;
                book.scale.fix = iv.getCurrentZoom();
                bookStore.saveScale(book.path, book.scale);
            }
        }
    }

    final void updateSideLabels() {
        TextView tvLeft = findViewById(R.id.tvLeftSide);
        TextView tvRight = findViewById(R.id.tvRightSide);
        ImageView ivPageDir = findViewById(R.id.ivPageDir);
        // In right-to-left reading, the left side of the screen moves forward, so the labels and
        // direction icon swap.
        if (book.side == SIDE_RIGHT) {
            tvLeft.setText(getString(R.string.next));
            tvRight.setText(getString(R.string.prev));
            ivPageDir.setImageResource(R.drawable.view_left);
        }
        else {
            tvLeft.setText(getString(R.string.prev));
            tvRight.setText(getString(R.string.next));
            ivPageDir.setImageResource(R.drawable.view_right);
        }
    }

    /**
     * Looks up framework resources by name. If the device reports no navigation bar or a resource
     * is missing, the bottom menu keeps its layout size.
     */
    private void applyNavigationBarPadding() {
        Resources resources = getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            boolean hasNavigationBar = resources.getBoolean(id);

            if (hasNavigationBar) {
                id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (id > 0) {
                    int barSize = resources.getDimensionPixelSize(id);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomMenu.getLayoutParams();
                    // In landscape the bar sits at the side, so the menu width is reduced by it.
                    // In portrait the menu grows by the bar height and bottom padding keeps its
                    // buttons above the bar. Example at density 3 with a 144 px bar: height 168 +
                    // 144 = 312 px.
                    if (rotation == ROTATION_LAND || rotation == ROTATION_LAND_R) {
                        params.height = (int) (ImageUtils.density * 56);
                        params.width = ImageUtils.screenHeight - barSize;
                        bottomMenu.setPadding(0, 0, 0, 0);
                    }
                    else {
                        params.height = (int) (ImageUtils.density * 56) + barSize;
                        params.width = ImageUtils.screenWidth;
                        bottomMenu.setPadding(0, 0, 0, barSize);
                    }
                    bottomMenu.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * page is a physical index. The action bar is only shown while the menus are visible, so page
     * changes in immersive mode do not bring it back.
     */
    void updateTitle(int page) {
        if (menuVisible) {
            android.support.v7.app.ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                String file = images.get(page);
                actionbar.setTitle(pathHelper.getFileName(file));
                actionbar.show();
            }
        }
    }

    void updatePageNumber(int page) {
        TextView tv = findViewById(R.id.tvPage);
        // Shows a 1-based count, e.g. position 0 of 12 images gives "1/12".
        tv.setText((page+1)+"/"+images.size());
    }

    /** refresh UI with current side */
    private void setupPageSideIcon() {
        ImageView page_side = findViewById(R.id.ivPageSide);
        switch (book.side) {
            case SIDE_LEFT:
                page_side.setImageResource(R.drawable.ic_page_left);
                break;
            case SIDE_RIGHT:
                page_side.setImageResource(R.drawable.ic_page_right);
                break;
            case SIDE_CENTER:
                page_side.setImageResource(R.drawable.ic_page_center);
                break;
        }
        page_side.setOnClickListener(c -> showPageSideMenu(c));
    }

    /**
     * When restoreZoom is set, the first image loaded takes the saved zoom and scroll position,
     * and the flag is then cleared. Later images use the scale mode instead. Width and height
     * modes copy their factor into scale.fix, so a switch to fixed mode or a later save keeps that
     * zoom. Any unknown type uses 1.
     */
    public static void applyZoom(TouchImageView iv, int rot) {
        float sc;
        if (restoreZoom) {
            // use saved zoom state
            sc = book.scale.fix;
            iv.setZoom(sc, book.scale.posX, book.scale.posY);
            restoreZoom = false;
            return;
        }

        switch (book.scale.type) {
            case SCALE_FIX:
                sc = book.scale.fix;
                break;
            case SCALE_WIDTH:
                sc = (float)iv.getTag(R.string.scale_width);
                book.scale.fix = sc;
                break;
            case SCALE_HEIGHT:
                sc = (float)iv.getTag(R.string.scale_height);
                book.scale.fix = sc;
                break;
            default:
                sc = 1f;
                break;
        }
        // images narrower than the screen stay centered
        int w = iv.getDrawable().getIntrinsicWidth();
        int screenWidth = rot == ROTATION_LAND || rot == ROTATION_LAND_R ? ImageUtils.screenHeight : ImageUtils.screenWidth;
        float focusX = 0.5f;
        if ((int)(w * sc) >= screenWidth) {
            int index = (int)iv.getTag(R.id.ivPhoto);
            focusX = pageFocusX(index);
        }

        iv.setZoom(sc, focusX, 0.5f);
    }

    private void setupScaleIcon() {
        ImageView scale_type = findViewById(R.id.ivScaleType);
        switch(book.scale.type) {
            case SCALE_HEIGHT:
                scale_type.setImageResource(R.drawable.ic_scale_height);
                break;
            case SCALE_WIDTH:
                scale_type.setImageResource(R.drawable.ic_scale_width);
                break;
            case SCALE_FIX:
                scale_type.setImageResource(R.drawable.ic_scale_fix);
                break;
        }
        scale_type.setOnClickListener(c -> showScaleMenu(c));
    }

    /** exit fullscreen and immersive mode */
    final void showUi() {
        // The layout flags keep content placed as if the bars were hidden, so the pager does not
        // resize when the bars appear. pager.getCurrentItem() is a pager item, hence the
        // conversion to a page index.
        layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                       View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        menuVisible = true;
        updateTitle(toPageIndex(pager.getCurrentItem()));
        bottomMenu.setVisibility(View.VISIBLE);
    }

    /** open next book of the same library */
    final void openNextBook() {
        // Scans the library list for the current book, leaving pos at the index just after it.
        // Example with books A, B, C and current B: pos becomes 2 and next is C. When the current
        // book is last or not in the list, next stays null.
        int pos = 0;
        Book next = null;
        if (BookFragment.currentEntry != null) {
            for (Book b : BookFragment.currentEntry.books) {
                if (book.path.equals(b.path)) {
                    pos++;
                    next = (pos < BookFragment.currentEntry.books.size()) ? BookFragment.currentEntry.books.get(pos) : null;
                    break;
                }
                pos++;
            }
        }
        if (next == null) {
            // Clearing navigating allows a later edge swipe to try again.
            Toast.makeText(this, R.string.last_page, Toast.LENGTH_LONG).show();
            navigating = false;
        }
        else {
            // The next book inherits sort order, reading side and scale before its preview opens.
            next.sort = book.sort;
            next.side = book.side;
            bookStore.saveScale(next.path, book.scale);
            bookStore.updateSide(next);
            bookStore.updateSort(next);
            BookFragment.currentEntry.position = pos;
            new PreviewDialog(this, next, new PreviewListener(this)).show();
        }
    }

    final void warnFirstPage() {
        Toast.makeText(this, R.string.first_page, Toast.LENGTH_LONG).show();
        navigating = false;
    }

    /**
     * Static fields are overwritten here, so only the most recently created viewer's book and page
     * list are visible to the static helpers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        layout = findViewById(R.id.layout);

        bookStore = new BookDb(this);
        rotation = getWindowManager().getDefaultDisplay().getRotation(); // 0=port, 1=land, 2=port_r, 3=land_r
        Intent intent = getIntent();
        boolean byNextView = intent.getBooleanExtra("byNextView", false);
        // Set before any image loads because applyZoom consumes it on the first loaded bitmap.
        restoreZoom = intent.getBooleanExtra("continue", false);
        position = intent.getIntExtra("position", 0);
        book = (Book) intent.getSerializableExtra("book");
        book.scale = bookStore.getScale(book.path); // load first

        // Records this book's index in its library, stored under the path of the library's first
        // book.
        if (BookFragment.currentEntry != null) {
            int pos = 0;
            for (Book b : BookFragment.currentEntry.books) {
                if (book.path.equals(b.path)) {
                    bookStore.savePosition(BookFragment.currentEntry.books.get(0).path, pos);
                    BookFragment.currentEntry.position = pos;
                    break;
                }
                pos++;
            }
        }

        images = (ArrayList<String>) intent.getSerializableExtra("images");

        // For books that are not folders, the extracted images' parent folder is recorded as the
        // active cache folder. onDestroy clears it again.
        if (book.type != TYPE_FOLDER) {
            if (images.size() > 0) {
                String currentFolder = pathHelper.getParentPath(images.get(0));
                SharedPreferences.Editor editor = ImageUtils.getPreferences(this).edit();
                editor.putString("cur_cache_folder", currentFolder);
                editor.apply();
            }
            // decode raw entry names with the configured charset
            Charset charset = ImageUtils.getCharset(ImageUtils.charsetId);
            ArrayList<byte[]> rawNames = (ArrayList<byte[]>) intent.getSerializableExtra("entriesRawName");
            if (rawNames != null) {
                for(byte[] raw : rawNames) {
                    // Maps each decoded file name to its raw entry name bytes for thumbnail keys
                    // in onPause. Entries with the same file name in different folders keep only
                    // the last one.
                    String original = new String(raw, charset);
                    String name = pathHelper.getFileName(original);
                    entryBytes.put(name, raw);
                }
            }
        }

        // The pager is set up only for a non-empty list and a position inside it.
        if (images != null && images.size() > 0 &&
                position >= 0 && position<images.size()) {
            pager = findViewById(R.id.pager);
            ViewerPagerAdapter adapter = new ViewerPagerAdapter(this, getSupportFragmentManager());
            pager.setAdapter(adapter);
            pager.setSide(book.side);
            pager.setPageMargin(16 * (int) getResources().getDisplayMetrics().density);
            // The pager is positioned by item, so the physical start page is converted first.
            pager.setCurrentItem(toPageIndex(position));
            pager.setEvent(new PagerEventHandler(this));
            pager.addOnPageChangeListener(new PageChangeHandler(this));
        }

        bottomMenu = findViewById(R.id.layoutBottomMenu);
        applyNavigationBarPadding();

        updatePageNumber(position);

        setupScaleIcon();
        setupPageSideIcon();
        updateSideLabels();

        // When launched from the next-book flow or recreated, the viewer goes straight to
        // immersive. Otherwise the menus show for one second. The help overlay also shows for one
        // second, but only for a book with a recorded latest page.
        if (byNextView || savedInstanceState != null)
            enterImmersive();
        else {
            showUi();
            bottomMenu.postDelayed(() -> enterImmersive(), 1000);
            final View help = findViewById(R.id.layoutHelp);
            if (book.latest == null)
                help.setVisibility(View.GONE);
            else {
                help.setVisibility(View.VISIBLE);
                help.postDelayed(() -> help.setVisibility(View.GONE), 1000);
            }
        }
        //\\create the image loader and caching
        imageCache = new ImageLoadHandler(this, 2048, (iv, bitmap) -> {
            setScaleTags((TouchImageView)iv, bitmap.getWidth(), bitmap.getHeight(), rotation);
            applyZoom((TouchImageView) iv, rotation);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_viewer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Clearing the cache folder preference ends the link set up in onCreate for books that are
        // not folders.
        if (imageCache != null)
            imageCache.release();
        // clear current cache folder
        SharedPreferences.Editor editor = ImageUtils.getPreferences(this).edit();
        editor.putString("cur_cache_folder", null);
        editor.apply();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_help) {
            enterImmersive();
            final View help = findViewById(R.id.layoutHelp);
            help.setVisibility(View.VISIBLE);
            help.setOnClickListener((View v) -> help.setVisibility(View.GONE));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // position is the physical page, so this is the file on screen.
        String name = images.get(position);

        // Folder books record the file path as their latest page.
        if (book.type == TYPE_FOLDER) {
            book.latest = name;
            saveZoomState();
        }
        else {
            // save to cache while exiting
            final byte[] raw = entryBytes.get(pathHelper.getFileName(name));
            if (raw != null && raw.length>0) {
                byte[] bytes = null;
                String key = ImageUtils.bytesToHex(raw);
                ThumbCache ch = new ThumbCache(this);
                if (book.latest != null && !book.latest.equals(book.cover) && book.latest.length() > 0)
                    ch.removeThumb(book.path, book.latest);
                bytes = DataSyncTask.encodeThumbnail(name);
                if (bytes != null)
                    ch.putThumb(book.path, key, bytes);
                book.latest = key;
                saveZoomState();
            }
        }
        // remember the latest opened path
        SharedPreferences.Editor editor = ImageUtils.getPreferences(this).edit();
        // The latest path goes to a separate preference per book kind.
        if (book.type == TYPE_FOLDER)
            editor.putString("latest_folder_path", book.path);
        else
            editor.putString("latest_zip_path", book.path);
        editor.apply();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is entered again on every resume, so the bars hide after returning from
        // another screen.
        enterImmersive();
    }

    void restoreImmersive() {
        enterImmersive();
    }

    void showPageSideMenu(View v) {
        View anchor = findViewById(R.id.ivPageSide);
        android.support.v7.view.menu.MenuBuilder menuBuilder = new android.support.v7.view.menu.MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_page_side, menuBuilder);
        android.support.v7.view.menu.MenuPopupHelper optionsMenu = new android.support.v7.view.menu.MenuPopupHelper(this, menuBuilder, anchor);
        optionsMenu.setForceShowIcon(true);
        menuBuilder.setCallback(pageSideListener);
        // Item 0 is a header showing the current side's icon, and items 1 to 3 match sides 0 to 2.
        menuBuilder.getItem(book.side+1).setChecked(true);
        MenuItem sideItem = menuBuilder.getItem(0);
        switch (book.side) {
            case SIDE_LEFT:
                sideItem.setIcon(R.drawable.ic_page_left);
                break;
            case SIDE_CENTER:
                sideItem.setIcon(R.drawable.ic_page_center);
                break;
            case SIDE_RIGHT:
                sideItem.setIcon(R.drawable.ic_page_right);
                break;
        }
        optionsMenu.show();
    }

    void showScaleMenu(View v) {
        View anchor = findViewById(R.id.ivScaleType);
        android.support.v7.view.menu.MenuBuilder menuBuilder = new android.support.v7.view.menu.MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_scale, menuBuilder);
        android.support.v7.view.menu.MenuPopupHelper optionsMenu = new android.support.v7.view.menu.MenuPopupHelper(this, menuBuilder, anchor);
        optionsMenu.setForceShowIcon(true);
        menuBuilder.setCallback(scaleListener);
        // Uses the same layout as the side menu: a header item, then one item per scale type at
        // type + 1.
        menuBuilder.getItem(book.scale.type+1).setChecked(true);
        MenuItem sideItem = menuBuilder.getItem(0);
        switch (book.scale.type) {
            case SCALE_HEIGHT:
                sideItem.setIcon(R.drawable.ic_scale_height);
                break;
            case SCALE_WIDTH:
                sideItem.setIcon(R.drawable.ic_scale_width);
                break;
            case SCALE_FIX:
                sideItem.setIcon(R.drawable.ic_scale_fix);
                break;
        }
        optionsMenu.show();
    }

}
