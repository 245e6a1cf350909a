/*
 * Robolectric tests of SelectActivity, the page grid of one book. Folder books are built in a
 * temporary folder from 4x4 PNG files. Zip books mimic the sync: type 1, with the hex of a cover
 * entry's name as both cover and path query. open() starts the activity with the book as an extra
 * and idles the looper. waitForUnzip polls the latest dialog until it hides. shownPages lays the
 * grid out and reads the visible name of each of up to three pages a row. One test checks instead
 * that releasing an ImageLoadHandler leaves a cached thumbnail usable.
 */
package net.garralin.scanviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.garralin.scanviewer.Utils.ImageLoadHandler;
import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.BookDb;
import net.garralin.scanviewer.store.ThumbCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private static void writePng(OutputStream out) {
        // PNG is lossless, so the quality of 100 is ignored.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    private Book folderBook(String... names) throws Exception {
        // The fixed name "book" allows only one folderBook per test.
        File dir = tmp.newFolder("book");
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                writePng(out);
            }
        }
        Book book = new Book();
        book.path = dir.getAbsolutePath();
        // Counts every name passed, even one that is not an image, such as notes.txt.
        book.count = names.length;
        return book;
    }

    // Made as DataSyncTask.addZipImages registers a zip folder: type 1, the cover entry's name as
    // a hex query, count = images in that folder.
    private Book zipBook(File zip, int count) {
        Book book = new Book();
        book.type = 1;
        book.cover = ImageUtils.bytesToHex("pages/p1.png".getBytes(StandardCharsets.UTF_8));
        // The query after "?" is the hex cover, naming the zip folder "pages" that the book stands
        // for.
        book.path = zip.getAbsolutePath() + "?" + book.cover;
        book.count = count;
        return book;
    }

    private SelectActivity open(Book book) {
        Intent intent = new Intent(context, SelectActivity.class);
        intent.putExtra("book", book);
        SelectActivity activity = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void waitForUnzip() throws InterruptedException {
        // Expects the unzip progress dialog to be the latest dialog shown; it polls up to 200
        // times 50 ms apart (10 s) until it hides.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView layOut(SelectActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rvImages);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    // The page names shown, row by row.
    private List<String> shownPages(SelectActivity activity) {
        RecyclerView list = layOut(activity);
        List<String> names = new ArrayList<>();
        // A row holds up to three pages, and the hidden name views of empty slots in the last row
        // are skipped.
        int[] ids = {R.id.tvName0, R.id.tvName1, R.id.tvName2};
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                TextView name = list.getChildAt(i).findViewById(id);
                if (name != null && name.getVisibility() == View.VISIBLE) {
                    names.add(name.getText().toString());
                }
            }
        }
        return names;
    }

    private View page(SelectActivity activity, int row, int id) {
        // Row 0 is the header, so pages start at row 1.
        return layOut(activity).getChildAt(row).findViewById(id);
    }

    @Test
    public void folderPagesAreListedNaturallyAndANewSortIsStored() throws Exception {
        // notes.txt is not an image and is left out; the natural sort puts p2 before p10, where a
        // plain string sort would not.
        Book book = folderBook("p10.png", "p2.png", "p1.png", "notes.txt");
        // Inserted first so that the chosen sort can be saved under book.path.
        new BookDb(context).insertBook(book, 0);
        SelectActivity activity = open(book);
        assertEquals(Arrays.asList("p1.png", "p2.png", "p10.png"), shownPages(activity));

        activity.findViewById(R.id.tvSort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        // A second press while the dialog shows opens no other one.
        activity.findViewById(R.id.tvSort).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        sort.findViewById(R.id.rbNameDesc).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Name descending gives p10, p2, p1, and sort 1 is stored on the book's row.
        assertEquals(Arrays.asList("p10.png", "p2.png", "p1.png"), shownPages(activity));
        assertEquals(1, new BookDb(context).getBook(book.path).sort);
        assertFalse(sort.isShowing());
        activity.findViewById(R.id.tvSort).performClick();
        // Once the first dialog is dismissed, a press opens a new one.
        assertTrue(ShadowDialog.getLatestDialog() != sort && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void releasingTheLoaderKeepsACachedThumbnailItHadNotDelivered() throws Exception {
        String page = new File(folderBook("p1.png").path, "p1.png").getAbsolutePath();
        // Thumbnails of size 240, the size loadBitmap asks for below.
        ImageLoadHandler loader = new ImageLoadHandler(context, 240, null);
        loader.enqueue(page, new ImageView(context));
        // The loaded thumbnail waits in the main looper until it is delivered.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        Bitmap cached = ImageUtils.loadBitmap(context, null, page, 240);
        loader.release();
        // The bitmap still held by the cache must not be recycled by release().
        assertFalse(cached.isRecycled());
    }

    @Test
    public void tappingAPageOpensTheViewerThere() throws Exception {
        Book book = folderBook("p1.png", "p2.png", "p3.png", "p4.png");
        SelectActivity activity = open(book);

        // Row 2 (after the header row) holds the fourth page.
        page(activity, 2, R.id.ivImage0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("position", -1));
        List<String> images = (List<String>) started.getSerializableExtra("images");
        assertEquals(new File(book.path, "p4.png").getAbsolutePath(), images.get(3));
        assertEquals(book.path, ((Book) started.getSerializableExtra("book")).path);
        // A tap on a page opens the viewer with continue set to false.
        assertEquals(false, started.getBooleanExtra("continue", true));
    }

    @Test
    public void underATransparentTopBarTheFirstRowStartsBelowIt() throws Exception {
        ImageUtils.getPreferences(context).edit().putBoolean("trans_top", true).commit();
        SelectActivity activity = open(folderBook("p1.png"));
        int toolBarBottom = activity.findViewById(R.id.toolBar).getBottom();
        assertTrue(toolBarBottom > 0);
        // With trans_top set, the first row is a spacer as tall as the toolbar.
        assertEquals(toolBarBottom, layOut(activity).getChildAt(0).getHeight());
    }

    @Test
    public void zipBookIsUnzippedAndItsPagesListed() throws Exception {
        File zip = tmp.newFile("comic.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"pages/p2.png", "pages/p1.png", "other/x.png"}) {
                out.putNextEntry(new ZipEntry(name));
                writePng(out);
                out.closeEntry();
            }
        }
        // Only the two entries of "pages" form the book; other/x.png lies in another folder.
        SelectActivity activity = open(zipBook(zip, 2));
        waitForUnzip();
        // The entries are stored as p2 then p1 but listed naturally as p1, p2.
        assertEquals(Arrays.asList("p1.png", "p2.png"), shownPages(activity));

        // Slot 1 of row 1 is the second page, p2.png, so position 1.
        page(activity, 1, R.id.ivImage1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("position", -1));
        // The raw entry names of the unzipped folder go along for the viewer.
        assertEquals(2, ((List<?>) started.getSerializableExtra("entriesRawName")).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brokenZipShowsTheUnzipError() throws Exception {
        File zip = tmp.newFile("broken.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write("not a zip file".getBytes(StandardCharsets.UTF_8));
        }
        Book book = zipBook(zip, 2);
        // A stored thumbnail that does not decode leaves the dialog's default icon.
        new ThumbCache(context).putThumb(book.path, book.cover, "not an image".getBytes(StandardCharsets.UTF_8));
        SelectActivity activity = open(book);
        waitForUnzip();
        // A file that is not a zip ends in the unzip_error toast and an empty page list.
        assertEquals(context.getString(R.string.unzip_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shownPages(activity).isEmpty());
    }
}
