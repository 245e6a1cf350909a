/*
 * Robolectric tests of the book shelves in MainActivity's two tabs. setUp fills a BookDb with
 * three folder books and two zip books. The folder books are "Alpha 01", "Alpha 02" and "Notes",
 * which alone has a latest page; the two zip books both point into series.zip. setUp also marks an
 * earlier sync as finished. Each test launches the activity, picks a BookFragment by bookType,
 * forces a layout of its list, and checks shelf rows, covers, dialogs, started intents or the sync
 * header. tearDown destroys the activity and clears the fragment's static selection, so no test
 * sees another's state.
 */
package net.garralin.scanviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import host.MediaStoreStandIn;

import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.BookDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookFragmentTest {

    /**
     * Gives each test a fresh directory, so book paths differ per run and the books' files vanish
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp before any folder() call, because folder() inserts into it.
     */
    private BookDb db;
    private ActivityController<MainActivity> controller;

    // A folder book of two images, stored as the sync stores it.
    private Book folder(String name, String latest) throws Exception {
        // newFolder throws if the folder already exists, so each name can be used only once per
        // test.
        File dir = tmp.newFolder(name);
        for (String page : new String[] {"p1.png", "p2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, page))) {
                // A 4x4 PNG is enough for a page to decode as a cover.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Book book = new Book();
        book.path = dir.getAbsolutePath();
        book.cover = book.path + "/p1.png";
        // latest is stored as a full path inside the book's folder, so "Notes" gets its p2.png
        // path while the Alpha books keep null.
        book.latest = latest == null ? null : book.path + "/" + latest;
        // Matches the two pages written above.
        book.count = 2;
        db.insertBook(book, System.currentTimeMillis() + 60000);
        return book;
    }

    @Before
    public void setUp() throws Exception {
        // The db must exist before the folder() calls below insert into it.
        db = new BookDb(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Media queries made under MediaStore.AUTHORITY are answered by MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Folder view reads the DB only after a finished sync.
        ImageUtils.getPreferences(context).edit().putLong("prev_sync_time", 1).commit();
        folder("Alpha 01", null);
        folder("Alpha 02", null);
        // Only "Notes" has a latest page, so tapping it takes the ask-to-continue path that the
        // Alpha books skip.
        folder("Notes", "p2.png");
        // series.zip stays empty; each book reaches into it only by the key after "?".
        File zip = tmp.newFile("series.zip");
        for (String key : new String[] {"41", "42"}) {
            Book book = new Book();
            book.type = 1;
            book.cover = key;
            // Both books share series.zip, which the tests expect to make the one shelf "series"
            // with count 2.
            book.path = zip.getAbsolutePath() + "?" + key;
            book.count = 3;
            db.insertBook(book, System.currentTimeMillis() + 60000);
        }
    }

    @After
    public void tearDown() {
        // controller stays null in a test that never launched the activity.
        if (controller != null) controller.pause().stop().destroy();
        // A selection is kept in statics for the next resume; it must not reach the next test.
        BookFragment.currentBook = null;
        BookFragment.currentEntry = null;
        BookFragment.resumeType = -1;
    }

    private MainActivity launch() {
        // setup() drives the activity through create, start and resume; the idle that follows runs
        // what those steps posted, so the shelves are bound.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so posted UI updates land before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BookFragment fragment(int type) {
        // In these tests bookType 0 is the folder tab and 1 the zip tab.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof BookFragment && ((BookFragment) f).bookType == type) return (BookFragment) f;
        }
        throw new AssertionError("no fragment of type " + type);
    }

    private RecyclerView layOut(BookFragment fragment) {
        RecyclerView list = fragment.rootView.findViewById(R.id.rvBookSelf);
        // An explicit measure and layout at 480x1600 makes the RecyclerView bind its rows as
        // children; without them getChildCount gives nothing to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    // "title count" of each shelf row shown.
    private List<String> shelves(BookFragment fragment) {
        RecyclerView list = layOut(fragment);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvBookSelfName);
            // A row with no shelf title, such as the header at position 0, is skipped.
            if (name != null) {
                TextView count = list.getChildAt(i).findViewById(R.id.tvBookSelfCount);
                // For example, title "Alpha" and count "2" give "Alpha 2".
                rows.add(name.getText() + " " + count.getText());
            }
        }
        return rows;
    }

    private LinearLayout covers(BookFragment fragment, String title) {
        RecyclerView list = layOut(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvBookSelfName);
            if (name != null && name.getText().toString().equals(title)) {
                // One child per book of the shelf, in shelf order, so index 1 of "Alpha" is "Alpha
                // 02".
                return list.getChildAt(i).findViewById(R.id.layoutBookSelf);
            }
        }
        throw new AssertionError("no shelf " + title);
    }

    private View header(BookFragment fragment) {
        // Laid out again first, so the holder reflects updates posted since the last layout.
        return layOut(fragment).findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void eachTabShowsShelvesWithTitlesCountsAndCovers() throws Exception {
        // Reading position 1 of the Alpha series, as the viewer saves it under the first book.
        db.savePosition(new File(tmp.getRoot(), "Alpha 01").getAbsolutePath(), 1);
        launch();
        BookFragment folders = fragment(0);
        // "Alpha 01" and "Alpha 02" share the shelf "Alpha" with count 2, "Notes" stands alone,
        // and both zip books make one shelf named after series.zip.
        assertEquals(List.of("Alpha 2", "Notes 1"), shelves(folders));
        assertEquals(List.of("series 2"), shelves(fragment(1)));

        LinearLayout alpha = covers(folders, "Alpha");
        assertEquals(2, alpha.getChildCount());
        int accent = ContextCompat.getColor(context, R.color.colorAccent);
        // Position 1, saved under the first book, marks the shelf's second cover (index 1) with
        // the accent colour; the first cover keeps another background.
        assertEquals(accent, ((ColorDrawable) alpha.getChildAt(1).getBackground()).getColor());
        assertTrue(accent != ((ColorDrawable) alpha.getChildAt(0).getBackground()).getColor());
        ImageView cover = (ImageView) alpha.getChildAt(0);
        // Covers load off the main thread: up to 100 polls 50 ms apart (5 s), idling each time so
        // a delivered bitmap reaches the view.
        for (int i = 0; i < 100 && cover.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(cover.getDrawable());
    }

    @Test
    public void tappingBookWithoutLatestPageOpensSelect() {
        MainActivity activity = launch();
        // Child 1 is "Alpha 02", which has no latest page, so the tap goes straight to
        // SelectActivity with the book as a serializable extra.
        covers(fragment(0), "Alpha").getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(((Book) intent.getSerializableExtra("book")).path.endsWith("/Alpha 02"));
    }

    @Test
    public void tappingBookWithLatestPageAsksThenOpensViewerThere() {
        MainActivity activity = launch();
        // "Notes" is the shelf's only book, and its latest page makes the tap show a dialog
        // instead of starting an activity.
        covers(fragment(0), "Notes").getChildAt(0).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvContinue).performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
        // Position 1 is the index of p2.png, the latest page, among p1.png and p2.png.
        assertEquals(1, intent.getIntExtra("position", -1));
    }

    @Test
    public void syncBroadcastsShowAndHideStatus() throws Exception {
        MainActivity activity = launch();
        // Let the sync the zip tab started finish first, so its SYNC_DONE comes before ours.
        for (int i = 0; i < 200 && ImageUtils.getPreferences(context).getLong("prev_sync_time", 0) == 1; i++) {
            Thread.sleep(50);
        }
        idle();
        BookFragment zips = fragment(1);
        activity.sendBroadcast(new Intent("net.garralin.scanviewer.SEARCH_DATA")
                .putExtra("data0", "/sdcard/Comics").putExtra("data1", "3").putExtra("percent", 40));
        idle();
        View status = header(zips);
        assertEquals(View.VISIBLE, status.findViewById(R.id.layoutSync).getVisibility());
        assertTrue(((TextView) status.findViewById(R.id.tvSyncStatus)).getText().toString().contains("/sdcard/Comics"));
        // The progress percent of this broadcast goes straight into pbSync.
        activity.sendBroadcast(new Intent("net.garralin.scanviewer.ZIP_PROGRESS").putExtra("percent", 70));
        idle();
        assertEquals(70, ((ProgressBar) header(zips).findViewById(R.id.pbSync)).getProgress());
        activity.sendBroadcast(new Intent("net.garralin.scanviewer.SYNC_DONE"));
        idle();
        // SYNC_DONE hides the whole sync row again.
        assertEquals(View.GONE, header(zips).findViewById(R.id.layoutSync).getVisibility());
    }

    @Test
    public void continueButtonReopensLastBookAtItsPage() {
        MainActivity activity = launch();
        covers(fragment(0), "Alpha").getChildAt(1).performClick();
        // Drains the SelectActivity intent, so the next read returns the one the continue button
        // starts.
        shadowOf(activity).getNextStartedActivity();
        // What the viewer leaves behind after reading page 2.
        Book read = db.getBook(new File(tmp.getRoot(), "Alpha 02").getAbsolutePath());
        read.latest = read.path + "/p2.png";
        db.updateLatest(read);
        // The continue button reads the last book's path from this preference.
        ImageUtils.getPreferences(context).edit().putString("latest_folder_path", read.path).commit();
        // Pausing and resuming makes the fragment reload the last book and its latest page.
        controller.pause().resume();
        idle();

        View button = header(fragment(0)).findViewById(R.id.btnContinue);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(read.path, ((Book) intent.getSerializableExtra("book")).path);
        // p2.png is index 1 of the book's two pages, so the viewer opens on it.
        assertEquals(1, intent.getIntExtra("position", -1));
    }
}
