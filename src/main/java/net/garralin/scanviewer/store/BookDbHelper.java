/*
 * Creates the books.db schema when SQLiteOpenHelper finds no database. It makes four tables,
 * Books, Scales, Names and Position, each keyed by a non-null path, so BookDb's CONFLICT_REPLACE
 * inserts overwrite the row for that path. onUpgrade is empty, so raising the version number
 * changes no schema.
 */
package net.garralin.scanviewer.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BookDbHelper extends SQLiteOpenHelper {
	final BookDb owner;

	BookDbHelper(BookDb db, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		owner = db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// modify holds the long time value that BookDb writes.
		db.execSQL("create table Books " +
			"(path text not null primary key, " +
			"latest text, " +
			"cover text, " +
			"count integer, " +
			"type integer, " +
			"sort integer, " +
			"side integer, " +
			"modify integer)");
		db.execSQL("create table Scales " +
			"(path text not null primary key, " +
			"type integer, " +
			"fix integer, " +
			"x integer, " +
			"y integer)");
		db.execSQL("create table Names " +
			"(path text not null primary key, " +
			"names blob)");
		db.execSQL("create table Position " +
			"(path text not null primary key, " +
			"position integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
