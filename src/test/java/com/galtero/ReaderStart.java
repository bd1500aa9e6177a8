/*
 * Test helpers that put the sample issue in the database, start ReaderActivity on an issue and run
 * all loopers until they are idle. A test prints the page list, the action bar and the page shown.
 * The helpers reach the database through GalteRoApplication.getInstance, so they need the
 * Robolectric application to exist.
 */
package com.galtero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;

import com.galtero.ui.OnePageGallery;
import com.galtero.structure.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the reader on the sample issue, in place of one the app has downloaded, and prints what
 * the screen shows: mvn test -Dtest=ReaderStart
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderStart {

	public static void loadSampleIssue() throws Exception {
		// On a new file, opening the writable database runs DatabaseHelper.onCreate, so the tables
		// exist before the inserts.
		SQLiteDatabase db = GalteRoApplication.getInstance().getDatabaseHelper().getWritableDatabase();
		// The path is relative to the working directory; only lines that start with INSERT run,
		// and each is taken as one whole statement.
		for (String line : Files.readAllLines(Paths.get("stubs/sample-issue.sql"))) {
			if (line.startsWith("INSERT"))
				db.execSQL(line);
		}
	}

	public static ActivityController<ReaderActivity> startReader(int issueId) {
		Intent intent = new Intent(GalteRoApplication.getInstance(), ReaderActivity.class).putExtra("issueId", issueId);
		// setup carries the activity from create through to visible.
		ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		settle();
		return controller;
	}

	/** Lets the main thread and the workers run until none has anything left. */
	public static void settle() {
		// Several rounds are needed because a task on one looper can post to another, as the PDF
		// worker posts back to the main looper.
		for (int i = 0; i < 5; i++)
			for (Looper looper : ShadowLooper.getAllLoopers())
				shadowOf(looper).idle();
	}

	public static OnePageGallery gallery(Activity reader) {
		// The gallery is the content view's only child, as set by setContentView.
		return (OnePageGallery) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void start() throws Exception {
		loadSampleIssue();
		ReaderActivity reader = startReader(1).get();
		OnePageGallery gallery = gallery(reader);
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			Page page = (Page) gallery.getAdapter().getItem(i);
			// The selected page is marked with ">", and numbering starts at 1.
			System.out.println((i == gallery.getSelectedItemPosition() ? "> " : "  ") + (i + 1) + ". " + page.getName());
		}
		System.out.println("Action bar: " + reader.getActionBar().getTitle() + " / " + reader.getActionBar().getSubtitle());
		System.out.println("Shown: " + gallery.getCurrentChildLayout().getPage().getName());
	}
}
