/*
 * Reads every row of the issues table into a Magazine keyed by row id. Each row becomes an Issue
 * that adds the publication URL to the base name and mail. Every getMagazine call queries again,
 * so nothing is cached between calls.
 */
package com.galtero.downloader;

import android.database.Cursor;
import android.util.SparseArray;

import com.galtero.GalteRoApplication;

/**
 * The magazine's issue list, as stored in the issues table.
 */
public class IssueListPartialDownloader {

	public Magazine getMagazine() {
		Magazine magazine = new Magazine();
		Cursor c = GalteRoApplication.getInstance().getDatabaseHelper().getReadableDB()
				.query("issues", null, null, null, null, null, null);
		while (c.moveToNext()) {
			magazine.mIssues.put(c.getInt(c.getColumnIndexOrThrow("id")), new Magazine.Issue(c));
		}
		c.close();
		return magazine;
	}

	public static class Magazine {

		private final SparseArray<Issue> mIssues = new SparseArray<Issue>();

		public Issue getIssueByID(int issueId) {
			// An id with no row gives null.
			return mIssues.get(issueId);
		}

		public static class Issue extends com.galtero.origin.Issue {

			private final String mPublicationURL;

			Issue(Cursor c) {
				super(c);
				// getColumnIndexOrThrow throws if the cursor has no such column.
				mPublicationURL = c.getString(c.getColumnIndexOrThrow("publicationURL"));
			}

			public String getPublicationURL() {
				return mPublicationURL;
			}
		}
	}
}
