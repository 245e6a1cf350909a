/*
 * Creates the Thumbs table on the first open. The composite primary key on path and name is what
 * lets ThumbCache.putThumb replace a cached image rather than add a second row, and onUpgrade
 * makes no changes.
 */
package net.garralin.scanviewer.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ThumbDbHelper extends SQLiteOpenHelper {
	final ThumbCache owner;

	ThumbDbHelper(ThumbCache db, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		owner = db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table Thumbs " +
			"(path text not null, name text not null, image blob, primary key (path, name) )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
