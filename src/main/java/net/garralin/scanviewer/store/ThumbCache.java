/*
 * Caches thumbnail image blobs in thumbs.db, one row per pair of path and name. getThumb returns
 * the stored bytes or null, putThumb inserts or overwrites the row for the pair, and removeThumb
 * deletes it. Each call opens and closes the database itself, and a null context at construction
 * leaves no helper for later calls.
 */
package net.garralin.scanviewer.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ThumbCache {
	private ThumbDbHelper dbHelper;
	private final String tableName = "Thumbs";

	public ThumbCache(Context context) {
		if (context != null) {
			dbHelper = new ThumbDbHelper(this, context, "thumbs.db", null, 1);
		}
	}

	public byte[] getThumb(String path, String name) {
		byte[] ret = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = { "image" };
		String selection = "path = ? and name = ?";
		String[] selectionArgs = { path, name };
		String orderBy = "path ASC";

		Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				ret = cursor.getBlob(0);
			}
			cursor.close();
		}

		db.close();
		return ret;
	}

	public void putThumb(String path, String name, byte[] image) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		values.put("path", path);
		values.put("name", name);
		values.put("image", image);
		// CONFLICT_REPLACE overwrites the image already cached for the same path and name.
		db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public void removeThumb(String path, String name) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "path = ? and name = ?";
		String[] whereArgs = { path, name };
		db.delete(tableName, where, whereArgs);
		db.close();
	}
}
