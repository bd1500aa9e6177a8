/*
 * Creates the reader's SQLite schema, version 1, the first time the database file is opened:
 * issues, the pages of each issue, and the special pages. Other classes read the data only through
 * getReadableDB, which opens the framework's cached connection or reuses it. A page finds its
 * issue through pages.issue, which ReaderActivity matches against an issue id and orders by
 * sequence.
 */
package com.galtero;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The issues, their pages, and the special pages (such as "vertical" ones) under a page.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// A null cursor factory makes queries return the framework's default cursors.
		super(context, "galtero.db", null, 1);
	}

	public SQLiteDatabase getReadableDB() {
		return getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE issues (id INTEGER PRIMARY KEY, publicationName TEXT,"
				+ " publisherMail TEXT, publicationURL TEXT)");
		db.execSQL("CREATE TABLE pages (id INTEGER PRIMARY KEY, issue INTEGER, sequence INTEGER,"
				+ " sequential_page INTEGER, name TEXT, thumb TEXT, iphoneImage TEXT, pdf TEXT)");
		db.execSQL("CREATE TABLE specpages (parent INTEGER, specpagetype TEXT, id INTEGER PRIMARY KEY,"
				+ " url TEXT, thumb TEXT, pdf TEXT, sequence INTEGER, name TEXT, width INTEGER,"
				+ " height INTEGER, xml TEXT, contentType TEXT, advertiser TEXT, status INTEGER,"
				+ " hardpage INTEGER, rotation INTEGER, iphoneImage TEXT, cornerMessage TEXT,"
				+ " closeAudioOnFlip INTEGER, sizetype INTEGER, hPos INTEGER, vPos INTEGER,"
				+ " sequential_page INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
