/*
 * Robolectric tests that build a small storage under "Books" at the root of the emulated volume
 * and run DataSyncTask over it. They check what BookDb and ThumbCache then hold for folder books
 * (type 0), zip books (type 1) and zips held inside zips (type 2). A zip book's path is the
 * archive path, "?" and the hex of an entry name's bytes, which hex() rebuilds for the expected
 * values. Later tests hand recorded books to UnzipProgressDialog, whose callback stores the result
 * path and sets done, while await idles the main looper until done. tearDown resets the static
 * charset choice that one test changes.
 */
package net.garralin.scanviewer.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.garralin.scanviewer.R;
import net.garralin.scanviewer.Utils.FileUtils;
import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.Utils.UnzipProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * DataSyncTask over a storage of folders and zips, and UnzipTask opening the books it records.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTaskTest {
    private static final Charset EUC_KR = Charset.forName("EUC-KR");
    private Activity activity;
    private File shelf;
    /**
     * Path the unzip callback reported; null when the unzip was cancelled.
     */
    private String result;
    /**
     * Set by the callback installed in show and polled by await; show clears it so an earlier run
     * cannot satisfy the wait.
     */
    private boolean done;

    @Before
    public void setUp() {
        // A plain Activity is enough here as the context for the task, database, cache and
        // dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DataSyncTask scans the folders at the root of the volume holding the app's files.
        shelf = new File(activity.getExternalFilesDir(null).getPath().split("/Android/data")[0], "Books");
        shelf.mkdirs();
    }

    @After
    public void tearDown() {
        // charsetId is static, so leaving EUC-KR would change how later tests decode names.
        ImageUtils.charsetId = R.id.charset_utf8;
    }

    @Test
    public void syncRecordsFolderZipAndNestedZipBooksAndDropsDeletedFolder() throws Exception {
        File folder = makeStorage();
        sync();

        BookDb db = new BookDb(activity);
        ThumbCache thumbs = new ThumbCache(activity);
        List<Book> folders = db.listBooks(0);
        assertEquals(1, folders.size());
        assertEquals(folder.getAbsolutePath(), folders.get(0).path);
        // Two pages. The expected cover is 10.png, which comes before 2.png in plain string order.
        assertEquals(2, folders.get(0).count);
        assertEquals(new File(folder, "10.png").getAbsolutePath(), folders.get(0).cover);
        assertNotNull(thumbs.getThumb(folders.get(0).path, folders.get(0).cover));

        String two = new File(shelf, "two.zip").getAbsolutePath();
        List<Book> zips = db.listBooks(1);
        // two.zip yields one book per image folder. a has 2 pages and b has 1, each keyed by its
        // folder's first entry.
        assertEquals(2, zips.size());
        assertEquals(two + "?" + hex("a/1.png"), zips.get(0).path);
        assertEquals(2, zips.get(0).count);
        assertEquals(hex("a/1.png"), zips.get(0).cover);
        assertEquals(two + "?" + hex("b/1.png"), zips.get(1).path);
        assertEquals(1, zips.get(1).count);
        assertNotNull(thumbs.getThumb(zips.get(1).path, zips.get(1).cover));

        List<Book> nested = db.listBooks(2);
        assertEquals(1, nested.size());
        // The nested key hexes the inner archive's name, a colon and the entry path. The cover
        // hexes only the entry path inside the inner zip.
        assertEquals(new File(shelf, "outer.zip").getAbsolutePath() + "?" + hex("inner.zip:c/1.png"), nested.get(0).path);
        assertEquals(2, nested.get(0).count);
        assertEquals(hex("c/1.png"), nested.get(0).cover);
        assertNotNull(thumbs.getThumb(nested.get(0).path, nested.get(0).cover));

        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        // The last broadcast must be SYNC_DONE with sync_update true, since this first sync added
        // books.
        assertEquals("net.garralin.scanviewer.SYNC_DONE", last.getAction());
        assertTrue(last.getBooleanExtra("sync_update", false));

        // Once the folder is deleted, a second sync drops its book while the zip books stay.
        new FileUtils().deleteDirectory(folder);
        sync();
        assertTrue(db.listBooks(0).isEmpty());
        assertEquals(2, db.listBooks(1).size());
        assertEquals(1, db.listBooks(2).size());
    }

    @Test
    public void zipFolderStaysOneBookThoughItsSubfolderSortsAmongItsImages() throws Exception {
        // Sorted names put the subfolder's a/b/1.png between a/1.png and a/c.png. Folder a must
        // still be one book of 2 pages, and a/b a separate book.
        File mixed = zip(new File(shelf, "mixed.zip"), StandardCharsets.UTF_8, "a/1.png", png(), "a/b/1.png", png(), "a/c.png", png());
        sync();
        List<Book> zips = new BookDb(activity).listBooks(1);
        assertEquals(2, zips.size());
        assertEquals(mixed.getAbsolutePath() + "?" + hex("a/1.png"), zips.get(0).path);
        assertEquals(2, zips.get(0).count);
        assertEquals(mixed.getAbsolutePath() + "?" + hex("a/b/1.png"), zips.get(1).path);
    }

    @Test
    public void archiveBooksUnzipIntoCacheAndListTheirPages() throws Exception {
        makeStorage();
        sync();
        BookDb db = new BookDb(activity);
        // With null, getUnzipDir gives the cache root. Books unpack under the archive name without
        // .zip and then the folder, as two/a and outer/inner/c.
        File cache = new FileUtils().getUnzipDir(activity, null);

        UnzipProgressDialog dialog = show(db.listBooks(1).get(0));
        await();
        assertEquals(new File(cache, "two/a").getAbsolutePath(), result);
        assertEquals(2, new FileUtils().listSortedFiles(result, 0).size());
        // Page data holds one raw entry name per page.
        assertEquals(2, dialog.getPageData().size());

        dialog = show(db.listBooks(2).get(0));
        await();
        assertEquals(new File(cache, "outer/inner/c").getAbsolutePath(), result);
        assertEquals(2, new FileUtils().listSortedFiles(result, 0).size());
        // Names are relative to the inner zip, without the inner.zip prefix.
        assertEquals("c/1.png", new String(dialog.getPageData().get(0), StandardCharsets.UTF_8));
    }

    @Test
    public void cancelStopsUnzipWithUnzipCancel() throws Exception {
        File two = zip(new File(shelf, "two.zip"), StandardCharsets.UTF_8, "a/1.png", png(), "a/2.png", png());
        // Holds the serial executor so the task cannot start before the cancel click.
        CountDownLatch gate = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this blocking runnable, queued first, keeps
        // UnzipTask waiting until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        UnzipProgressDialog dialog = show(book(two, "a/1.png"));
        dialog.findViewById(R.id.btCancel).performClick();
        gate.countDown();
        await();
        // A cancelled unzip reports a null path, shows unzip_cancel, and unpacks no page into the
        // archive's own folder.
        assertNull(result);
        assertEquals(activity.getString(R.string.unzip_cancel), dialog.getStatusText());
        assertFalse(new File(new FileUtils().getUnzipDir(activity, two.getPath()), "a/1.png").exists());
    }

    @Test
    public void eucKrNamesReadRightOnceThatCharsetIsChosen() throws Exception {
        zip(new File(shelf, "korean.zip"), EUC_KR, "만화/01.png", png(), "만화/02.png", png());
        // Synced under the default UTF-8, then EUC-KR is chosen with no new sync.
        sync();
        // Set after the sync, so stored keys were made from raw bytes and must decode correctly
        // with the new charset without a resync.
        ImageUtils.charsetId = R.id.charset_euc_kr;

        Book book = new BookDb(activity).listBooks(1).get(0);
        // parseQuery turns the hex key back into a name using the given charset.
        assertEquals("만화/01.png", Book.parseQuery(book.path, EUC_KR).value);
        UnzipProgressDialog dialog = show(book);
        await();
        assertTrue(new File(result, "01.png").exists());
        // Pages unpack under the archive name and the decoded folder name.
        assertTrue(result.endsWith("/korean/만화"));
        assertTrue(new String(dialog.getPageData().get(0), EUC_KR).startsWith("만화/0"));
    }

    /** An image folder, a zip of two image folders and a zip holding a zip; returns the folder. */
    private File makeStorage() throws Exception {
        File folder = new File(shelf, "folder");
        folder.mkdirs();
        write(new File(folder, "2.png"), png());
        write(new File(folder, "10.png"), png());
        zip(new File(shelf, "two.zip"), StandardCharsets.UTF_8, "a/1.png", png(), "a/2.png", png(), "b/1.png", png());
        // inner.zip is built in the cache dir, outside the shelf, so the sync sees it only as
        // bytes inside outer.zip.
        File inner = zip(new File(activity.getCacheDir(), "inner.zip"), StandardCharsets.UTF_8, "c/1.png", png(), "c/2.png", png());
        zip(new File(shelf, "outer.zip"), StandardCharsets.UTF_8, "inner.zip", Files.readAllBytes(inner.toPath()));
        return folder;
    }

    private void sync() throws Exception {
        DataSyncTask task = new DataSyncTask(activity);
        // get waits up to 60 s for the background work. finished is checked before the looper
        // idles, so it must be set off the main thread; idle then runs what the task posted there.
        task.execute().get(60, TimeUnit.SECONDS);
        assertTrue(task.finished);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UnzipProgressDialog show(Book book) {
        done = false;
        // The callback gets the dialog and the unpacked folder path.
        UnzipProgressDialog dialog = new UnzipProgressDialog(activity, book, (d, path) -> {
            result = path;
            done = true;
        });
        dialog.show();
        return dialog;
    }

    private void await() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s, idling the main looper each time so the posted
        // callback can run.
        for (int i = 0; i < 1000 && !done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done);
    }

    private static Book book(File zip, String cover) {
        Book book = new Book();
        // Same key form the sync writes for zip books, with 2 pages assumed.
        book.path = zip.getAbsolutePath() + "?" + hex(cover);
        book.type = 1;
        book.count = 2;
        book.cover = hex(cover);
        return book;
    }

    private static String hex(String name) {
        // UTF-8 bytes, matching the zips written with UTF-8 names.
        return ImageUtils.bytesToHex(name.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 image, enough for a decodable PNG page and thumbnail.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** Writes entries given as name, bytes pairs, names encoded in cs. */
    private static File zip(File file, Charset cs, Object... entries) throws Exception {
        // Entry names are encoded in cs, which lets the EUC-KR test write names a UTF-8 reader
        // would misread.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file), cs)) {
            // entries alternates name and bytes; an odd count would fail when it reads entries[i +
            // 1].
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return file;
    }
}
