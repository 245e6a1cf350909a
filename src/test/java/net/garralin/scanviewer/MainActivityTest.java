/*
 * Robolectric tests that run MainActivity's real sync over a fake storage root. setUp places two
 * folders of one image each and a zip of two image folders at the root. launch() sets up the
 * activity, and awaitSync then polls its syncTask until FINISHED, idling the main looper so that
 * each broadcast the sync sends reaches the two BookFragments. Shelves are read as a title
 * followed by each cover's book file name. The tests check tab switching, the sort dialog, and the
 * redraw after the settings screen returns a result.
 */
package net.garralin.scanviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.MediaStoreStandIn;

import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.store.Book;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    /**
     * Storage root that the sync scans; setUp derives it and fills it.
     */
    private File root;

    // Storage root, found as DataSyncTask finds it: folders Alpha and Zeta of one image each, and
    // Zips/Comics.zip holding two image folders (the sync looks only into the root's folders).
    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The host's media index, which the folder tab reads until a sync has finished.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // As after an earlier sync: the folder tab then reloads from the DB whenever the sync's
        // folder broadcast comes.
        ImageUtils.getPreferences(context).edit().putLong("prev_sync_time", 1).commit();
        String files = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
        // Cuts the app's external files path before "/Android/data"; a path of the form
        // X/Android/data/... leaves X.
        root = new File(files.substring(0, files.indexOf("/Android/data")));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encoded once into memory and then copied into every file and zip entry.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        for (String name : new String[] {"Alpha", "Zeta"}) {
            File dir = new File(root, name);
            // mkdirs returns false when the folder already exists, so leftovers from an earlier
            // run fail here.
            assertTrue(dir.mkdirs());
            try (FileOutputStream out = new FileOutputStream(new File(dir, "1.png"))) {
                png.writeTo(out);
            }
        }
        assertTrue(new File(root, "Zips").mkdirs());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "Zips/Comics.zip")))) {
            for (String name : new String[] {"Vol 1/1.png", "Vol 2/1.png"}) {
                // The entries "Vol 1/1.png" and "Vol 2/1.png" place two image folders inside the
                // one zip.
                zip.putNextEntry(new ZipEntry(name));
                png.writeTo(zip);
                zip.closeEntry();
            }
        }
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Launches the main screen and waits for the sync that its zip tab starts.
    private MainActivity launch() throws InterruptedException {
        // No idle here; awaitSync idles while the sync runs and once more at the end.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return awaitSync(controller.get());
    }

    // Waits for the sync, delivering its broadcasts as they come.
    private static MainActivity awaitSync(MainActivity activity) throws InterruptedException {
        // Allows 20 s in all: it sleeps 10 ms, then idles so broadcasts the background task posted
        // are delivered during the run.
        long end = System.currentTimeMillis() + 20000;
        while (activity.syncTask.getStatus() != AsyncTask.Status.FINISHED) {
            assertTrue("sync did not finish", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
        // Delivers what the task posted as it finished.
        idle();
        return activity;
    }

    private BookFragment fragment(int type) {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof BookFragment && ((BookFragment) f).bookType == type) return (BookFragment) f;
        }
        throw new AssertionError("no fragment of type " + type);
    }

    // The shelf rows shown, after a layout.
    private List<View> rows(BookFragment fragment) {
        RecyclerView list = fragment.rootView.findViewById(R.id.rvBookSelf);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows with a shelf title count, which leaves out the header.
            if (list.getChildAt(i).findViewById(R.id.tvBookSelfName) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    // Each shelf row shown, as "title: book file names".
    private List<String> shelves(BookFragment fragment) {
        List<String> shelves = new ArrayList<>();
        for (View row : rows(fragment)) {
            String text = ((TextView) row.findViewById(R.id.tvBookSelfName)).getText() + ":";
            LinearLayout covers = row.findViewById(R.id.layoutBookSelf);
            for (int j = 0; j < covers.getChildCount(); j++) {
                // Each cover carries its Book as a tag; stripQuery drops the "?…" part, so a zip
                // book shows as "Comics.zip".
                text += " " + new File(Book.stripQuery(((Book) covers.getChildAt(j).getTag()).path)).getName();
            }
            shelves.add(text);
        }
        return shelves;
    }

    private int countVisibility(BookFragment fragment) {
        // The count view of the first shelf row only.
        return rows(fragment).get(0).findViewById(R.id.tvBookSelfCount).getVisibility();
    }

    @Test
    public void opensAndListsEachTabAfterSync() throws Exception {
        MainActivity activity = launch();
        // Two single-book folders share one row; the zip's two folders make one shelf.
        assertEquals(List.of("Alpha: Alpha Zeta"), shelves(fragment(0)));
        // Each image folder in Comics.zip becomes a book of that zip, and both sit on one shelf
        // titled "Comics".
        assertEquals(List.of("Comics: Comics.zip Comics.zip"), shelves(fragment(1)));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The tab labels switch the pager: the zip tab to page 1, the folder tab back to page 0.
        activity.findViewById(R.id.tvTabZip).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.tvTabFolder).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void firstStartListsTheIndexedImageFolders() throws Exception {
        // With no stored sync time the activity acts as on a first start.
        ImageUtils.getPreferences(context).edit().remove("prev_sync_time").commit();
        // The sync starts once the screen is up, so the screen shows first what no sync has made.
        List<Runnable> held = new ArrayList<>();
        // AsyncTask runnables are collected in held instead of run, so the sync cannot start
        // during setup; the override is reset at once so that later tasks run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The folder tab reads the media index, and again on the sync's folder broadcast.
        assertEquals(List.of("Alpha: Alpha Zeta"), shelves(fragment(0)));
        // Each held task runs on a thread of its own, and awaitSync then waits for the sync to
        // finish.
        held.forEach(task -> new Thread(task).start());
        awaitSync(controller.get());
        // The listing from the sync's folder broadcast must match the one read from the media
        // index.
        assertEquals(List.of("Alpha: Alpha Zeta"), shelves(fragment(0)));
    }

    @Test
    public void sortChangesShelfOrder() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.tvSort).performClick();
        idle();
        // Picking name-descending stores book_sort 1, which puts "Zeta" before "Alpha" both across
        // shelves and within the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.rbNameDesc).performClick();
        idle();

        assertEquals(1, ImageUtils.getPreferences(context).getInt("book_sort", 0));
        assertEquals(List.of("Zeta: Zeta Alpha"), shelves(fragment(0)));
    }

    @Test
    public void bookCountSettingResultRedrawsLists() throws Exception {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, countVisibility(fragment(0)));
        assertEquals(View.VISIBLE, countVisibility(fragment(1)));

        activity.findViewById(R.id.tvSetting).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Settings is started for a result with the action "Settings".
        assertEquals("Settings", started.intent.getAction());
        // What SettingActivity leaves behind when its count switch is turned off.
        ImageUtils.getPreferences(context).edit().putBoolean("book_count_show", false).commit();
        // A result carrying updated_book_count makes both tabs reread book_count_show and redraw,
        // so both counts become GONE.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("updated_book_count", true));

        assertEquals(View.GONE, countVisibility(fragment(0)));
        assertEquals(View.GONE, countVisibility(fragment(1)));
    }
}
