package net.garralin.scanviewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import host.MediaStoreStandIn;

import net.garralin.scanviewer.Utils.FileUtils;
import net.garralin.scanviewer.Utils.ImageUtils;
import net.garralin.scanviewer.store.Book;
import net.garralin.scanviewer.store.QueryParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app with Robolectric as its host; excluded from the normal test run. Run with
 * mvn -q test -Dtest=StartApp -Dstorage=DIR [-Dshot=FILE]: the folders of DIR are put at the
 * root of the emulated external storage (its zip files in Download/), the launcher activity starts
 * with the storage permission granted and the media index stand-in registered, and after the first
 * sync each tab's shelves are printed and the screen is saved as a PNG (default
 * target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, to.resolve(from.relativize(path).toString()));
            }
        }
    }

    // Runs what is due on the main thread, frames included, while background loaders work.
    private static void run(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // A folder book by its folder's name, a zip book by its file's name and the folder of its cover
    // inside it.
    private static String label(Book book) {
        if (book.type == 0) return new File(book.path).getName();
        QueryParams query = Book.parseQuery(book.path, ImageUtils.getCharset(ImageUtils.charsetId));
        return new File(query.path).getName() + "/" + new FileUtils().getParentPath(query.value);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String storage = System.getProperty("storage");
        assertTrue("give the books' directory as -Dstorage=DIR", storage != null && new File(storage).isDirectory());
        // The storage root, as DataSyncTask finds it.
        String files = ContextCompat.getExternalFilesDirs(app, null)[0].getAbsolutePath();
        File root = new File(files.substring(0, files.indexOf("/Android/data")));
        root.mkdirs();
        // The sync looks only into the root's folders, so zip files lying loose in DIR go to
        // Download/, where a phone keeps them.
        for (File file : new File(storage).listFiles()) {
            if (file.isDirectory()) {
                copy(file.toPath(), root.toPath().resolve(file.getName()));
            }
        }
        for (File file : new File(storage).listFiles()) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".zip")) {
                Files.createDirectories(root.toPath().resolve("Download"));
                Files.copy(file.toPath(), root.toPath().resolve("Download").resolve(file.getName()));
                System.out.println("Storage: " + file.getName() + " -> Download/" + file.getName());
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The phone's media index, which the folder tab reads until the first sync has finished.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

        // The manifest's launcher activity; the main looper runs while the sync works.
        String launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
        MainActivity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(MainActivity.class)).setup().get();
        long end = System.currentTimeMillis() + 120000;
        while (activity.syncTask.getStatus() != AsyncTask.Status.FINISHED) {
            assertTrue("the first sync did not finish", System.currentTimeMillis() < end);
            run(20);
        }
        // Lets the covers load and the screen settle.
        run(1500);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot", "target/screenshot.png")).getAbsoluteFile();
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Each tab's list, laid out tall enough to show every shelf.
        int[] tabs = {R.id.tvTabFolder, R.id.tvTabZip};
        for (int type = 0; type < 2; type++) {
            System.out.println("Tab \"" + ((TextView) activity.findViewById(tabs[type])).getText() + "\":");
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (!(fragment instanceof BookFragment) || ((BookFragment) fragment).bookType != type) continue;
                RecyclerView list = fragment.getView().findViewById(R.id.rvBookSelf);
                list.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = list.getChildAt(i).findViewById(R.id.tvBookSelfName);
                    if (name == null) continue;
                    // Each cover carries its Book; the app packs single-book shelves two to a row.
                    LinearLayout covers = list.getChildAt(i).findViewById(R.id.layoutBookSelf);
                    String books = "";
                    for (int j = 0; j < covers.getChildCount(); j++) {
                        Book book = (Book) covers.getChildAt(j).getTag();
                        books += (j > 0 ? ", " : "") + label(book) + " [" + book.count + " pages]";
                    }
                    System.out.println("  " + name.getText() + " (" + covers.getChildCount() + " books: " + books + ")");
                }
            }
        }
        System.out.println("Screenshot: " + shot);
    }
}
