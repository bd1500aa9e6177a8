/*
 * Robolectric tests that load the sample issue and start the reader on issue 1 before each test,
 * then destroy it afterwards. They check the page list and the vertical subtitle.
 */
package com.galtero;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.galtero.structure.Page;
import com.galtero.ui.OnePageGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

	private ActivityController<ReaderActivity> mReader;

	@Before
	public void setUp() throws Exception {
		ReaderStart.loadSampleIssue();
		mReader = ReaderStart.startReader(1);
	}

	@After
	public void tearDown() {
		mReader.destroy();
	}

	@Test
	public void showsTheIssuePagesInOrderWithTheFirstSelected() {
		OnePageGallery gallery = ReaderStart.gallery(mReader.get());
		String names = "";
		for (int i = 0; i < gallery.getAdapter().getCount(); i++)
			names += ((Page) gallery.getAdapter().getItem(i)).getName() + ";";
		assertEquals("Cover;Feature;Back cover;", names);
		// 30 is the first page's id in the sample data.
		assertEquals(30, gallery.getCurrentChildLayout().getPageIdForStats());
	}

	@Test
	public void selectingAPageWithVerticalsShowsTheVerticalPageName() {
		ReaderStart.gallery(mReader.get()).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// The selection is reported from a posted task, so the loopers must run before the
		// subtitle is set.
		ReaderStart.settle();
		assertEquals("Feature, part 2", mReader.get().getActionBar().getSubtitle());
	}
}
