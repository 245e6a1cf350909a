// Stand-in for Android's media provider, which is not rebuilt: the host registers it under
// MediaStore.AUTHORITY. Only query() works: it indexes the images under the external storage root
// as they are at that moment, as a phone's media scanner keeps them, and serves no thumbnails.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

import net.garralin.scanviewer.Utils.FileUtils;

public class MediaStoreStandIn extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table images (_id integer primary key, _data text, _display_name text,"
                + " bucket_id integer, bucket_display_name text)");
        // The storage root, as the app's sync finds it.
        String files = getContext().getExternalFilesDir(null).getPath();
        File root = new File(files.substring(0, files.indexOf("/Android/data")));
        for (File folder : root.listFiles()) {
            // Apps' own folders are not indexed.
            if (folder.isDirectory() && !folder.getName().equals("Android")) index(db, folder);
        }
        Cursor cursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        // Reads every row into the cursor's window, so the database can close.
        cursor.getCount();
        db.close();
        return cursor;
    }

    // Adds folder's images, one bucket per folder, then those of its subfolders.
    private static void index(SQLiteDatabase db, File folder) {
        for (File image : new FileUtils().listImageFiles(folder.getPath())) {
            ContentValues values = new ContentValues();
            values.put("_data", image.getAbsolutePath());
            values.put("_display_name", image.getName());
            values.put("bucket_id", folder.getAbsolutePath().hashCode());
            values.put("bucket_display_name", folder.getName());
            db.insert("images", null, values);
        }
        for (File child : folder.listFiles()) {
            if (child.isDirectory()) index(db, child);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
