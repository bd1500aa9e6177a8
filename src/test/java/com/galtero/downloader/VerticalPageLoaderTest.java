/*
 * Checks the vertical page loader against vertical rows written straight into the specpages table,
 * with the test as its load listener. Each callback becomes one string in mHeard, so a single
 * comparison checks which callbacks came and in what order. Each request to the loader is followed
 * by ReaderStart.settle() before the next request or the assertion.
 */
package com.galtero.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.galtero.GalteRoApplication;
import com.galtero.ReaderStart;
import com.galtero.structure.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerticalPageLoaderTest implements VerticalPageLoader.IOnVerticalPagesLoadListener {

	private static final Page LEFT = new Page(1, 1, 1, "left");
	private static final Page RIGHT = new Page(1, 2, 2, "right");

	private final List<String> mHeard = new ArrayList<String>();
	private VerticalPageLoader mLoader;

	@Before
	public void setUp() {
		// parent, id, sequence: the left page has 3 verticals, the right one 2
		int[][] rows = { { 1, 101, 3 }, { 1, 102, 1 }, { 1, 103, 2 }, { 2, 201, 2 }, { 2, 202, 1 } };
		// Each row also gets the name "v" plus its id, and image and PDF files named after the id,
		// so row {1, 101, 3} becomes v101, 101.png and 101.pdf, the form the expected strings
		// check.
		for (int[] row : rows)
			GalteRoApplication.getInstance().getDatabaseHelper().getWritableDatabase().execSQL(
					"INSERT INTO specpages (parent, specpagetype, id, sequence, name, iphoneImage, pdf)"
							+ " VALUES (?, 'vertical', ?, ?, ?, ?, ?)",
					new Object[] { row[0], row[1], row[2], "v" + row[1], row[1] + ".png", row[1] + ".pdf" });
		mLoader = VerticalPageLoader.getInstance();
		mLoader.setOnVerticalPagesLoadListener(this);
	}

	@After
	public void tearDown() {
		mLoader.shutdown();
	}

	@Override
	public void onNumberOfVerticalSpreadsDetermined(Page[] parentSpread, int nOfSpreads) {
		mHeard.add(parentSpread.length + " parents, " + nOfSpreads + " spreads");
	}

	@Override
	public void onVerticalSpreadLoad(int spreadIndex, Page[] parentPages, Page[] verticalPages) {
		// Reads the first two parent names, which fits only a two-page spread; the one-parent test
		// hears no spread load.
		String heard = "spread " + spreadIndex + " of " + parentPages[0].getName() + "+" + parentPages[1].getName() + ":";
		for (Page p : verticalPages)
			heard += " " + p.getId() + " " + p.getName() + " " + p.getLargeUrl() + " " + p.getPdfUrl() + " " + p.getIssueId();
		mHeard.add(heard);
	}

	@Test
	public void loadsTheAskedSpreadOfATwoPageSpread() {
		mLoader.setParentSpreadForVerticals(new Page[] { LEFT, RIGHT });
		ReaderStart.settle();
		mLoader.setVerticalSpreadIndexToLoad(1);
		ReaderStart.settle();
		// By sequence the left verticals run 102, 103, 101 and the right ones 202, 201, so spread
		// 1 pairs 103 with 201; two spreads are reported though the left page alone has three.
		assertEquals("[2 parents, 2 spreads, spread 1 of left+right:"
				+ " 103 v103 103.png 103.pdf 1 201 v201 201.png 201.pdf 1]", mHeard.toString());
	}

	@Test
	public void noVerticalsGiveNoSpreadsAndAShutDownLoaderIsReplaced() {
		mLoader.setParentSpreadForVerticals(new Page[] { new Page(1, 3, 3, "none") });
		ReaderStart.settle();
		mLoader.shutdown();
		mLoader = VerticalPageLoader.getInstance();
		// The listener is set again on the instance returned after shutdown, before that instance
		// is asked for anything.
		mLoader.setOnVerticalPagesLoadListener(this);
		mLoader.setParentSpreadForVerticals(new Page[] { LEFT });
		ReaderStart.settle();
		// The parent "none" has no vertical rows and gives 0 spreads; LEFT alone gives its 3
		// verticals as 3 spreads.
		assertEquals("[1 parents, 0 spreads, 1 parents, 3 spreads]", mHeard.toString());
	}
}
