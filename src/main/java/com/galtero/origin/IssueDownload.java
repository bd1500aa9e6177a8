/*
 * Reads one row of the issues table by id into an Issue and closes the cursor before returning.
 */
package com.galtero.origin;

import android.database.Cursor;

import com.galtero.GalteRoApplication;

public class IssueDownload {

	/**
	 * Returns null when the issue is not stored.
	 */
	public static Issue loadIssueFromDB(int issueId) {
		Cursor c = GalteRoApplication.getInstance().getDatabaseHelper().getReadableDB()
				.query("issues", null, "id=?", new String[] { String.valueOf(issueId) }, null, null, null);
		// id is the primary key, so at most one row matches.
		Issue issue = c.moveToFirst() ? new Issue(c) : null;
		c.close();
		return issue;
	}
}
