/*
 * Drives a reader started on sample issue 1 with hand-built MotionEvents passed to the gallery's
 * dispatchTouchEvent. touch advances the main looper clock before each event, so the gesture
 * helpers have real time gaps and speeds. Results are read from the gallery's position and
 * children, ToolBarState, the current page's scale and PDF layer, and the StatsCollector log.
 */
package com.galtero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galtero.GalteRoApplication;
import com.galtero.ReaderActivity;
import com.galtero.ReaderStart;
import com.galtero.ui.layer.PDFViewLayout;
import com.galtero.ui.toolbar.ToolBarState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Real touch events through the pager of a started reader, on 320 x 414 pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class OnePageGalleryTest {

	private ActivityController<ReaderActivity> mReader;
	private OnePageGallery mGallery;
	/**
	 * Set only on ACTION_DOWN and reused as the down time of every later event of the gesture,
	 * pointer down and up included.
	 */
	private long mDownTime;

	@Before
	public void setUp() throws Exception {
		ReaderStart.loadSampleIssue();
		mReader = ReaderStart.startReader(1);
		mGallery = ReaderStart.gallery(mReader.get());
	}

	@After
	public void tearDown() {
		mReader.destroy();
	}

	/** One event 10 ms after the last, with a finger at each (x, y) pair. */
	private boolean touch(int action, float... xy) {
		// Spaces events 10 ms apart, so a swipe with four moves runs 50 ms from down to lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		if (action == MotionEvent.ACTION_DOWN)
			mDownTime = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action, n, properties, coords,
				0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		boolean handled = mGallery.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/** A finger from (x, 200) to (toX, 200) in four steps; a slow one stops before it lifts, so it does not fling. */
	private void swipe(float x, float toX, boolean slow) {
		touch(MotionEvent.ACTION_DOWN, x, 200);
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, 200);
		if (slow) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			touch(MotionEvent.ACTION_MOVE, toX, 200);
		}
		touch(MotionEvent.ACTION_UP, toX, 200);
		ReaderStart.settle();
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void doubleTap(float x, float y) {
		tap(x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		tap(x, y);
		ReaderStart.settle();
	}

	/** Two fingers on a horizontal line through y = 200, their gap going from one width to the next. */
	private void pinch(float... gaps) {
		// Both fingers stay centred on x = 160, so a gap of 180 puts them at 70 and 250 and the
		// focus is always 160, 200.
		touch(MotionEvent.ACTION_DOWN, 160 - gaps[0] / 2, 200);
		for (int i = 0; i < gaps.length; i++)
			touch(i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
					: MotionEvent.ACTION_MOVE, 160 - gaps[i] / 2, 200, 160 + gaps[i] / 2, 200);
		float last = gaps[gaps.length - 1];
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160 - last / 2, 200, 160 + last / 2, 200);
		touch(MotionEvent.ACTION_UP, 160 - last / 2, 200);
		ReaderStart.settle();
	}

	private PDFViewLayout page() {
		return mGallery.getCurrentChildLayout();
	}

	private ImageView pdfLayer(PDFViewLayout layout) {
		// Child 1 of a page layout is taken as its PDF layer; the assertions also expect its
		// drawable to be a BitmapDrawable.
		return (ImageView) layout.getChildAt(1);
	}

	private String statsLog() {
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsCollector"))
			log += item.msg + ";";
		return log;
	}

	@Test
	public void aFlingFlipsOnePageAndNoneBeyondTheEnds() {
		// Leftward swipes from page 0 give 1, 2 and then stay on 2, the last page; rightward ones
		// give 1, 0 and stay on 0. Each swipe covers only 60 px in 40 ms, so its speed is what
		// flips the page.
		int[] expected = { 1, 2, 2, 1, 0, 0 };
		for (int i = 0; i < expected.length; i++) {
			swipe(i < 3 ? 250 : 70, i < 3 ? 190 : 130, false);
			assertEquals(expected[i], mGallery.getSelectedItemPosition());
			assertEquals(expected[i], ToolBarState.getInstance().get("pageNum"));
			assertEquals(1, mGallery.getChildCount());
		}
	}

	@Test
	public void aDragPastHalfAPageFlipsAndAShorterOneSpringsBack() {
		// 200 px is more than half the 320 px width, so the slow drag flips to page 1; the 150 px
		// drag back is less than half, so it stays on 1 and the page returns to x = 0.
		swipe(300, 100, true);
		assertEquals(1, mGallery.getSelectedItemPosition());
		swipe(100, 250, true);
		assertEquals(1, mGallery.getSelectedItemPosition());
		assertEquals(0, page().getLeft());
	}

	@Test
	public void aSettledFlipStopsTheLeftPageAnimationAndRendersTheNewOne() {
		PDFViewLayout cover = page();
		cover.getLinksLayer().restartAnimations();
		mGallery.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, null);
		ReaderStart.settle();
		assertNull(cover.getLinksLayer().getAnimation());
		// After the flip the new page reports stats id 10 and is rendered 320 px wide, the view
		// width at scale 1.
		assertEquals(10, page().getPageIdForStats());
		assertNotNull(page().getLinksLayer().getAnimation());
		assertEquals(320, ((BitmapDrawable) pdfLayer(page()).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aPinchZoomsAroundTheFocusAndIsReportedWithinTheZoomBounds() {
		// Widening the gap from 180 to 300 zooms in; narrowing it back lands at exactly 1, and a
		// pinch that ends at its starting gap also stays at 1 yet is logged as a zoom out.
		pinch(180, 240, 300);
		float zoomed = page().getScale();
		assertTrue(zoomed > 1);
		pinch(300, 240, 180);
		assertEquals(1, page().getScale(), 0);
		pinch(180, 240, 180);
		assertEquals(1, page().getScale(), 0);
		assertEquals("zoom in: page 30 at 160.0,200.0;zoom out: page 30 at 160.0,200.0;zoom out: page 30 at 160.0,200.0;", statsLog());
	}

	@Test
	public void aDoubleTapZoomsInTheNextOutAndTouchesAreDroppedFor100Ms() {
		doubleTap(100, 100);
		assertEquals(2, page().getScale(), 0);
		doubleTap(100, 100);
		assertTrue(page().isNotZoomed());
		// Right after the zoom out a touch is refused; after another 100 ms on the main looper,
		// plus the helper's own 10 ms, it is taken.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 100));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(touch(MotionEvent.ACTION_DOWN, 100, 100));
		assertEquals("zoom in: page 30 at 100.0,100.0;zoom out: page 30 at 100.0,100.0;", statsLog());
	}

	@Test
	public void aDoubleTapOnAnIssueWithNoPagesDoesNothing() {
		mReader.destroy();
		mReader = ReaderStart.startReader(0);
		mGallery = ReaderStart.gallery(mReader.get());
		doubleTap(100, 100);
		assertEquals(0, mGallery.getChildCount());
	}

	@Test
	public void aScrollPansAZoomedPageAndThePagerStays() {
		doubleTap(160, 200);
		touch(MotionEvent.ACTION_DOWN, 250, 200);
		touch(MotionEvent.ACTION_MOVE, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 150, 200);
		// The 100 px drag moves the zoomed content, seen in the translation of the page's first
		// child, while the pager stays on page 0 with one child.
		assertEquals(-260, page().getChildAt(0).getTranslationX(), 0);
		touch(MotionEvent.ACTION_UP, 150, 200);
		ReaderStart.settle();
		assertEquals(0, mGallery.getSelectedItemPosition());
		assertEquals(1, mGallery.getChildCount());
	}

	@Test
	public void aGestureCancelsQueuedRendersAndTheLiftRendersAtTheZoom() {
		doubleTap(160, 200);
		Looper renderer = GalteRoApplication.getInstance().getPDFRenderer().getLooper();
		// The renderer looper is paused so the render asked for next stays queued while the
		// gesture starts; after unpausing, the PDF layer is still invisible, so the gesture
		// dropped that render.
		shadowOf(renderer).pause();
		page().render();
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 150, 200);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(renderer).unPause();
		ReaderStart.settle();
		assertEquals(View.INVISIBLE, pdfLayer(page()).getVisibility());
		touch(MotionEvent.ACTION_UP, 150, 200);
		ReaderStart.settle();
		assertEquals(View.VISIBLE, pdfLayer(page()).getVisibility());
		// The render on lift is at scale 2 from the double tap, so its bitmap is 640 px wide,
		// twice the 320 px at scale 1.
		assertEquals(640, ((BitmapDrawable) pdfLayer(page()).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aSingleTapShowsOrHidesTheActionBar() {
		tap(100, 100);
		// The action bar is read 400 ms after each tap; the first tap hides the bar that shows at
		// start and the second shows it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(mReader.get().getActionBar().isShowing());
		tap(100, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(mReader.get().getActionBar().isShowing());
	}
}
