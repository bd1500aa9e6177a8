/*
 * Copies the publication name and publisher mail from the cursor's current row at construction.
 * The cursor must already be on a row, and later cursor moves do not change the Issue.
 */
package com.galtero.origin;

import android.database.Cursor;

/**
 * An issue as stored in the issues table.
 */
public class Issue {

	private final String mPublicationName;
	private final String mPublisherMail;

	public Issue(Cursor c) {
		mPublicationName = c.getString(c.getColumnIndexOrThrow("publicationName"));
		mPublisherMail = c.getString(c.getColumnIndexOrThrow("publisherMail"));
	}

	public String getPublicationName() {
		return mPublicationName;
	}

	public String getPublisherMail() {
		return mPublisherMail;
	}
}
