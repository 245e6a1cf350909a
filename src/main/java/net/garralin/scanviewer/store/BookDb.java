/*
 * Keeps per-book state in the SQLite file books.db through BookDbHelper. Books holds one record
 * per path, Scales the ScaleSettings values, Names a packed list of byte arrays and Position one
 * integer per path. Every method opens the database, runs its read or write keyed by path and
 * closes it again, so no connection is held between calls. Missing rows come back as null, -1,
 * defaults or an empty list, depending on the method. An update aimed at a path with no row writes
 * nothing and reports nothing.
 */
package net.garralin.scanviewer.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.garralin.scanviewer.Utils.ImageUtils;

public class BookDb {
	/**
	 * Stays null when the constructor gets a null context, and every method then fails at its
	 * first use of it.
	 */
	private BookDbHelper dbHelper;
	private final String booksTable = "Books";
	private final String scalesTable = "Scales";
	private final String namesTable = "Names";
	private final String positionTable = "Position";

	public BookDb(Context context) {
		if (context != null) {
			// Database version 1; BookDbHelper creates the four tables on the first open.
			dbHelper = new BookDbHelper(this, context, "books.db", null, 1);
		}
	}

	/**
	 * Returns null when no row has this path; path is the primary key, so at most one row matches.
	 */
	public Book getBook(String path) {
		Book ret = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = {
			"path", "latest", "cover", "count", "type", "sort", "side", "modify"
		};
		String selection = "path = ?";
		String[] selectionArgs = { path };
		String orderBy = "path ASC";

		Cursor cursor = db.query(booksTable, columns, selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = new Book();
				ret.path = cursor.getString(0);
				ret.latest = cursor.getString(1);
				ret.cover = cursor.getString(2);
				ret.count = cursor.getInt(3);
				ret.type = cursor.getInt(4);
				ret.sort = cursor.getInt(5);
				ret.side = cursor.getInt(6);
				ret.modifiedTime = cursor.getLong(7);
			}
			cursor.close();
		}

		db.close();
		return ret;
	}

	/**
	 * -1 means no position has been saved for this path.
	 */
	public int getPosition(String path) {
		int ret = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = { "position" };
		String selection = "path = ?";
		String[] selectionArgs = { path };
		String orderBy = null;

		Cursor cursor = db.query(positionTable, columns, selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				ret = cursor.getInt(0);
			}
			cursor.close();
		}

		db.close();
		return ret;
	}

	/**
	 * type is not read back from the cursor because every matched row has the requested value; the
	 * result is sorted by path and is empty when nothing matches.
	 */
	public ArrayList<Book> listBooks(int type) {
		ArrayList<Book> ret = new ArrayList<Book>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = {
			"path", "latest", "cover", "count", "sort", "side", "modify"
		};
		String selection = "type = ?";
		String[] selectionArgs = { String.valueOf(type) };
		String orderBy = "path ASC";

		Cursor cursor = db.query(booksTable, columns, selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Book entry = new Book();
				entry.path = cursor.getString(0);
				entry.latest = cursor.getString(1);
				entry.cover = cursor.getString(2);
				entry.count = cursor.getInt(3);
				entry.type = type;
				entry.sort = cursor.getInt(4);
				entry.side = cursor.getInt(5);
				entry.modifiedTime = cursor.getLong(6);
				ret.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
		}

		db.close();
		return ret;
	}

	/**
	 * CONFLICT_REPLACE makes this an upsert: an existing row with the same path is deleted and
	 * replaced whole. The modify column takes the modified argument, not book.modifiedTime.
	 */
	public void insertBook(Book book, long modified) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		values.put("path", book.path);
		values.put("latest", book.latest);
		values.put("cover", book.cover);
		values.put("count", book.count);
		values.put("type", book.type);
		values.put("sort", book.sort);
		values.put("side", book.side);
		values.put("modify", modified);

		db.insertWithOnConflict(booksTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public void deleteScale(String path) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "path = ?";
		String[] whereArgs = { path };
		db.delete(scalesTable, where, whereArgs);
		db.close();
	}

	/**
	 * Rewrites every column except path, which selects the row; with no matching row nothing is
	 * written.
	 */
	public void updateBook(Book book) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selection;
		String[] selectionArgs = { book.path };

		values.put("latest", book.latest);
		values.put("cover", book.cover);
		values.put("count", book.count);
		values.put("type", book.type);
		values.put("sort", book.sort);
		values.put("side", book.side);
		values.put("modify", book.modifiedTime);

		selection = "path = ?";
		db.update(booksTable, values, selection, selectionArgs);
		db.close();
	}

	/**
	 * Removes the path from Books, Scales and Names in turn, each delete running on its own with
	 * no shared transaction.
	 */
	public void deleteBook(String path) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "path = ?";
		String[] whereArgs = { path };

		db.delete(booksTable, where, whereArgs);
		db.delete(scalesTable, where, whereArgs);
		db.delete(namesTable, where, whereArgs);
		db.close();
	}

	/**
	 * Same filter and order as listBooks, but reads only the path column.
	 */
	ArrayList<String> listPaths(int type) {
		ArrayList<String> ret = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = {
			"path"
		};
		String selection = "type = ?";
		String[] selectionArgs = { String.valueOf(type) };
		String orderBy = "path ASC";

		Cursor cursor = db.query(booksTable, columns, selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ret.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
		}

		db.close();
		return ret;
	}

	/**
	 * True when Books has a row for this path.
	 */
	boolean hasBook(String path) {
		boolean ret = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String query = "SELECT path FROM " + booksTable + " WHERE path = ?";
		Cursor cursor = db.rawQuery(query, new String[] { path });
		if (cursor != null) {
			if (cursor.getCount() > 0)
				ret = true;
			cursor.close();
		}
		db.close();
		return ret;
	}

	/**
	 * Writes only side and leaves the row's other columns untouched; updateLatest and updateSort
	 * do the same for their one column.
	 */
	public void updateSide(Book book) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selection = "path = ?";
		String[] selectionArgs = { book.path };

		values.put("side", book.side);
		db.update(booksTable, values, selection, selectionArgs);
		db.close();
	}

	/**
	 * When Scales has no row for the path, the ScaleSettings constructor defaults come back (type
	 * 2, fix 1.0, x and y 0.5), never null.
	 */
	public ScaleSettings getScale(String path) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = {
			"type", "fix", "x", "y"
		};
		String selection = "path = ?";
		String[] selectionArgs = { path };
		String orderBy = "path ASC";
		ScaleSettings ret = new ScaleSettings();

		Cursor cursor = db.query(scalesTable, columns, selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				ret.type = cursor.getInt(0);
				ret.fix = cursor.getFloat(1);
				ret.posX = cursor.getFloat(2);
				ret.posY = cursor.getFloat(3);
			}
			cursor.close();
		}

		db.close();
		return ret;
	}

	public void savePosition(String path, int position) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		values.put("path", path);
		values.put("position", position);
		db.insertWithOnConflict(positionTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public void updateLatest(Book book) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selection = "path = ?";
		String[] selectionArgs = { book.path };

		values.put("latest", book.latest);
		db.update(booksTable, values, selection, selectionArgs);
		db.close();
	}

	/**
	 * Checks for an existing row first: a present row is updated in place, and an absent one is
	 * inserted with path added. The check and the write are separate statements on the same
	 * connection.
	 */
	public void saveScale(String path, ScaleSettings scale) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean exist = false;
		String query = "SELECT path FROM " + scalesTable + " WHERE path = ?";
		Cursor cursor = db.rawQuery(query, new String[] { path });
		if (cursor != null) {
			exist = (cursor.getCount() > 0);
			cursor.close();
		}

		values.put("type", scale.type);
		values.put("fix", scale.fix);
		values.put("x", scale.posX);
		values.put("y", scale.posY);

		if (exist) {
			String selection = "path = ?";
			String[] selectionArgs = { path };
			db.update(scalesTable, values, selection, selectionArgs);
		}
		else {
			values.put("path", path);
			db.insertWithOnConflict(scalesTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		db.close();
	}

	public void updateSort(Book book) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selection = "path = ?";
		String[] selectionArgs = { book.path };

		values.put("sort", book.sort);
		db.update(booksTable, values, selection, selectionArgs);
		db.close();
	}

	/**
	 * ImageUtils.packBytesList packs the list into one blob, which replaces any earlier blob for
	 * the path.
	 */
	public void saveNames(String path, ArrayList<byte[]> names) {
		ContentValues values = new ContentValues();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		byte[] packedNames = ImageUtils.packBytesList(names);
		values.put("path", path);
		values.put("names", packedNames);
		db.insertWithOnConflict(namesTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public ArrayList<byte[]> getNames(String path) {
		byte[] namesBlob = null;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] columns = { "names" };
		String selection = "path = ?";
		String[] selectionArgs = { path };
		String orderBy = "path ASC";

		Cursor cursor = db.query(namesTable, columns, selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				namesBlob = cursor.getBlob(0);
			}
			cursor.close();
		}

		db.close();
		// Null when no row or a null blob is stored; otherwise ImageUtils.unpackBytesList rebuilds
		// the list.
		return (namesBlob == null) ? null : ImageUtils.unpackBytesList(namesBlob);
	}
}
