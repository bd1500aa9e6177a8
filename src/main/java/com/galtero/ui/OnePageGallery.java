/*
 * Shows PDF pages one at a time in a paged gallery and splits touches between gallery paging and
 * the selected page. Each event enters dispatchTouchEvent, which collects the on-screen
 * PDFViewLayout children into mChildLayout, lets the gallery handle the event only when the page
 * is unzoomed and no pinch is running, and then feeds the event to a pinch detector and a
 * scroll/tap/double-tap detector whose callbacks act on the selected page. Pan, pinch, fling and
 * double tap switch live rendering to a bitmap and set mDoRender, and the following finger-up
 * posts a fresh render.
 */
package com.galtero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galtero.GalteRoApplication;
import com.galtero.ui.customgallery.AdapterView;
import com.galtero.ui.customgallery.Gallery;
import com.galtero.ui.layer.PDFViewLayout;
import com.galtero.ui.layer.ScaleGestureDetector;

public class OnePageGallery extends Gallery implements
		AdapterView.OnItemSelectedListener, Gallery.OnScrollFinishedListener {

	private static final String TAG = "OnePageGallery";
	private static final boolean DEBUG = false;

	private String mHashCode;

	private ScaleGestureDetector mPinchZoomDetector;
	private GestureDetector mScrollAndTapDetector;
	/**
	 * Receives what onItemSelected and onNothingSelected pass on; it is stored here because the
	 * base gallery's own listener slot holds this object.
	 */
	private AdapterView.OnItemSelectedListener mParentListener;

	/**
	 * PDF layouts of the current children keyed by child index (0 is the leftmost child on screen,
	 * not adapter position 0); refilled by getChildPDFLayouts and cleared by its callers, so it
	 * holds entries only while a touch, selection or current-layout call is running.
	 */
	private SparseArray<PDFViewLayout> mChildLayout;

	/**
	 * Set when rendering was switched off during a gesture; the next finger-up in
	 * dispatchTouchEvent posts a render for the selected page and clears it.
	 */
	private boolean mDoRender;

	/**
	 * While true, dispatchTouchEvent drops every event except ACTION_UP; set by a double tap that
	 * leaves the page unzoomed and cleared by a runnable 100 ms later.
	 */
	private boolean mIsBlockingTouchesAfterDoubleTap;

	long actionDownTime = 0;

	public OnePageGallery(Context context) {
		super(context);
		init(context);
	}

	public OnePageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OnePageGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Registers through super because setOnItemSelectedListener is overridden here to store an
	 * outside listener, so the base gallery reports selection and scroll-finished events to this
	 * class.
	 */
	private void init(Context context) {
		mHashCode = "@" + Integer.toHexString(hashCode());
		mPinchZoomDetector = new ScaleGestureDetector(context,
				mPinchZoomListener);
		mScrollAndTapDetector = new GestureDetector(context, mScrollAndTapListener);
		mScrollAndTapDetector.setOnDoubleTapListener(mDoubleTapListener);
		super.setOnItemSelectedListener(this);
		super.setOnScrollFinishedListener(this);
	}

	private ScaleGestureDetector.OnScaleGestureListener mPinchZoomListener = new ScaleGestureDetector.OnScaleGestureListener() {
		private static final String TAG = "OnePageGallery.OnScaleGestureListener";
		// Records that onScaleBegin found a selected page, so onScaleEnd reports a zoom only when
		// a start scale and focus were captured.
		private boolean mIsInitialZoomSet = false;
		private float mStartScale;
		private float mZoomCenterX;
		private float mZoomCenterY;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			PDFViewLayout layout = getSelectedPDFLayout();
			if (layout != null)
				layout.onScale(detector);
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Blocking the scroll/tap detector for the whole pinch keeps two-finger movement from
			// also panning, and makes dispatchTouchEvent skip the gallery's own handling.
			mIsScrollAndTapDetectorBlocked = true;
			mIsScrollProcessed = false;
			disablePdfRendering();
			PDFViewLayout layout = getSelectedPDFLayout();
			if (layout != null) {
				layout.onScaleBegin(detector);
				mIsInitialZoomSet = true;
				mStartScale = layout.getScale();
				mZoomCenterX = detector.getFocusX();
				mZoomCenterY = detector.getFocusY();
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mIsScrollProcessed = mIsScrollAndTapDetectorBlocked = false;
			PDFViewLayout layout = getSelectedPDFLayout();
			if (layout != null) {
				layout.onScaleEnd(detector);
				if (mIsInitialZoomSet) {
					mIsInitialZoomSet = false;
					float finishScale = layout.getScale();
					// The end/start scale ratio picks the report: 1.0 to 2.5 gives 2.5 and a
					// zoom-in, 2.0 to 1.0 gives 0.5 and a zoom-out, an unchanged scale reports
					// nothing. Both use the focus captured when the pinch began.
					if (finishScale / mStartScale > 1) {
						GalteRoApplication.getStatsCollectorInstance()
								.reportZoomIn(layout.getPageIdForStats(),
										mZoomCenterX, mZoomCenterY);
					} else if (finishScale / mStartScale < 1) {
						GalteRoApplication.getStatsCollectorInstance()
								.reportZoomOut(layout.getPageIdForStats(),
										mZoomCenterX, mZoomCenterY);
					}
				}
			}
		}
	};

	private GestureDetector.OnGestureListener mScrollAndTapListener = new GestureDetector.OnGestureListener() {
		private static final String TAG = "OnePageGallery.OnGestureListener";

		// Each callback below does nothing while a pinch holds mIsScrollAndTapDetectorBlocked.
		@Override
		public boolean onDown(MotionEvent event) {
			return !mIsScrollAndTapDetectorBlocked;
		}

		@Override
		public void onShowPress(MotionEvent event) {
			if (!mIsScrollAndTapDetectorBlocked) {
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (!mIsScrollAndTapDetectorBlocked) {
				mIsScrollProcessed = false;
			}
			return false;

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (mIsScrollAndTapDetectorBlocked) {
				return false;
			}
			// A pan switches rendering off before moving the page; the page is drawn again from
			// the finger-up in dispatchTouchEvent.
			PDFViewLayout layout = getSelectedPDFLayout();
			if (layout != null) {
				disablePdfRendering();
				layout.onScroll(e1, e2, distanceX, distanceY);
			}
			mIsScrollProcessed = true;
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			if (!mIsScrollAndTapDetectorBlocked) {
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Does not change pages; it only switches rendering off and returns false.
			if (!mIsScrollAndTapDetectorBlocked)
				disablePdfRendering();
			return false;
		}
	};

	private GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
		private static final String TAG = "OnePageGallery.OnGestureListener";

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			if (!mIsScrollAndTapDetectorBlocked) {
				PDFViewLayout layout = getSelectedPDFLayout();
				if (layout != null)
					layout.onSingleTapConfirmed(event);
				mIsScrollProcessed = false;
				return true;
			}
			else
				return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			if (!mIsScrollAndTapDetectorBlocked) {
				mIsScrollProcessed = false;
				PDFViewLayout layout = getSelectedPDFLayout();
				if (layout != null) {
					disablePdfRendering();
					layout.onDoubleTap(event);
				}
				// Without a selected page nothing is reported, but the double tap is still
				// consumed.
				if (layout == null)
					return true;

				// After the tap, an unzoomed page means it zoomed out. All touches but the
				// finger-up are then dropped for 100 ms until the posted runnable clears the flag.
				if (layout.isNotZoomed()) {
					mIsBlockingTouchesAfterDoubleTap = true;
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mIsBlockingTouchesAfterDoubleTap = false;
						}
					}, 100);
					GalteRoApplication.getStatsCollectorInstance()
							.reportZoomOut(layout.getPageIdForStats(),
									event.getX(), event.getY());
				} else {
					// A double tap that leaves the page zoomed in opens no blocking window, so the
					// next gesture can pan the zoomed page at once.
					mIsBlockingTouchesAfterDoubleTap = false;
					GalteRoApplication.getStatsCollectorInstance()
							.reportZoomIn(layout.getPageIdForStats(),
									event.getX(), event.getY());
				}
				return true;
			}
			else
				return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return !mIsScrollAndTapDetectorBlocked;
		}
	};

	/**
	 * True from onScaleBegin to onScaleEnd.
	 */
	private boolean mIsScrollAndTapDetectorBlocked;

	private boolean mIsScrollProcessed;

	/**
	 * True when the finger moved right, which pages toward the previous item: e1.x 300 and e2.x
	 * 500 give true and a DPAD_LEFT press.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// At the first page only position 0 is visible, and at the last page first and last
		// visible positions both equal count - 1; there the fling is consumed without paging.
		int fp = getFirstVisiblePosition();
		int lp = getLastVisiblePosition();

		mIsScrollProcessed = false;
		int kEvent;
		if (isScrollingLeft(e1, e2)) {
			if (fp == 0 && lp == 0)
				return true;
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			if (fp == lp && lp == getAdapter().getCount() - 1)
				return true;
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}

		// a fling flips exactly one page, like a d-pad key press
		onKeyDown(kEvent, null);

		return true;
	}

	public void setChildClickResult(boolean res) {
	}

	/**
	 * Depth-first search: returns subRoot itself if it is a PDFViewLayout, else the first match
	 * among its ViewGroup descendants in child order, or null when subRoot is null or holds none.
	 */
	private PDFViewLayout findPDFLayout(ViewGroup subRoot) {
		PDFViewLayout ret = null;
		if (subRoot != null) {
			if (subRoot instanceof PDFViewLayout)
				ret = (PDFViewLayout) subRoot;
			else {
				View child;
				for (int i = 0, j = subRoot.getChildCount(); i < j; ++i) {
					child = subRoot.getChildAt(i);
					if (child instanceof ViewGroup) {
						ret = findPDFLayout((ViewGroup) child);
						if (ret != null)
							break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Children without a PDFViewLayout leave gaps in the keys, so size() counts only children that
	 * have one.
	 */
	private void getChildPDFLayouts() {
		View child;
		int j = getChildCount();
		if (mChildLayout == null)
			mChildLayout = new SparseArray<PDFViewLayout>();
		mChildLayout.clear();
		for (int i = 0; i < j; i++) {
			child = getChildAt(i);
			if (child != null && child instanceof ViewGroup) {
				PDFViewLayout l = this.findPDFLayout((ViewGroup) child);
				if (l != null) {
					mChildLayout.put(i, l);

				}
			}

		}
	}

	/**
	 * Selected position minus first visible position gives the child index: selected 7 with first
	 * visible 6 reads child 1. With the selection off screen getChildAt gives null and so does
	 * this method.
	 */
	private PDFViewLayout getSelectedPDFLayout() {
		int fp = getFirstVisiblePosition();
		int sp = this.getSelectedItemPosition();

		ViewGroup g = (ViewGroup) this.getChildAt(sp - fp);
		return findPDFLayout(g);
	}

	/**
	 * Returns the layout of child index 0 only, or null when that child has none, and empties the
	 * cache afterwards.
	 */
	public PDFViewLayout getCurrentChildLayout() {
		this.getChildPDFLayouts();
		PDFViewLayout rt = mChildLayout.get(0);
		mChildLayout.clear();
		return rt;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean res = false;
		
		// During the post-double-tap window every event but the finger-up is rejected, including
		// for the gesture detectors.
		if (mIsBlockingTouchesAfterDoubleTap && ev.getActionMasked() != MotionEvent.ACTION_UP) {
			return res;
		}
			

		// Must run before the detectors are fed, because disablePdfRendering in their callbacks
		// posts to the layouts collected here.
		this.getChildPDFLayouts();
		MotionEvent evc = MotionEvent.obtain(ev);

		// a zoomed page handles the touch itself, the gallery must not scroll
		boolean skipSuperCall = false;
		// Exactly one child with a layout means a single page is on screen; if it is zoomed, res
		// becomes true without the gallery seeing the event.
		if (mChildLayout.size() == 1) {
			PDFViewLayout l = mChildLayout.valueAt(0);
			if (!l.isNotZoomed())
				skipSuperCall = true;
		}

		if (mIsScrollAndTapDetectorBlocked) {
			skipSuperCall = true;
		}

		res = (skipSuperCall) ? true : super.dispatchTouchEvent(ev);

		// events may be recycled, cache it
		int action = evc.getAction() & MotionEvent.ACTION_MASK;
		evc.recycle();

		try {
			mPinchZoomDetector.onTouchEvent(ev);
		} catch (Throwable exc) {
			// failures inside the scale detector are ignored
		}
		// Both detectors get each event that passed the double-tap block, even when the gallery's
		// handling was skipped, so pinch and pan still work on a zoomed page.
		mScrollAndTapDetector.onTouchEvent(ev);

		// mDoRender is cleared even with no selected page, so a later finger-up does not render
		// for an earlier gesture.
		if (action != MotionEvent.ACTION_DOWN && action == MotionEvent.ACTION_UP) {
			// render the page again once the gesture is over
			final PDFViewLayout layout = getSelectedPDFLayout();
			if (layout != null && mDoRender) {
				this.post(new Runnable() {
					@Override
					public void run() {
						layout.resetScrollGesture();
						layout.resetScaleGesture();
						layout.render();
					}
				});
				mDoRender = false;
			}
			mIsScrollProcessed = false;
			mDoRender = false;
		}

		mChildLayout.clear();
		return res;
	}

	/**
	 * Does not replace the base gallery's listener, which stays this object; l only gets what this
	 * class forwards.
	 */
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
		mParentListener = l;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		this.getChildPDFLayouts();
		int n = mChildLayout.size();

		// With several children holding pages, selection is forwarded only when the visible span
		// is 1 or 2: first 4 and last 6 give 2 and forward, first 4 and last 8 give 4 and drop it.
		if (n > 1) {
			int fp = getFirstVisiblePosition();
			int lp = getLastVisiblePosition();
			if (lp - fp == 0 || (lp - fp > 2)) {
				return;
			}
		}
		mChildLayout.clear();
		if (mParentListener != null) {
			mParentListener.onItemSelected(parent, view, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (mParentListener != null) {
			mParentListener.onNothingSelected(parent);
		}
	}

	/**
	 * Returns if the selection lies outside the visible range, then works in child indices: first
	 * 3, last 5, selected 4 give currentPos 1 and lastPos 2, so children 0 and 2 get link
	 * animations reset and child 1 gets its scroll reset, rendering restarted and link animations
	 * restarted.
	 */
	public void scrollFinished() {
		int firstPos = this.getFirstVisiblePosition();
		int lastPos = this.getLastVisiblePosition();
		int currentPos = this.getSelectedItemPosition();
		if (firstPos > lastPos || currentPos < firstPos
				|| currentPos > lastPos) {
			return;
		}
		currentPos = currentPos - firstPos;
		lastPos = lastPos - firstPos;

		for (int i = 0; i <= lastPos; i++) {
			if (i != currentPos) {
				PDFViewLayout pdfLayout = findPDFLayout((ViewGroup) this
						.getChildAt(i));
				if (pdfLayout != null) {
					pdfLayout.getLinksLayer().resetAnimations();
				}
			}
		}
		PDFViewLayout pdfLayout = findPDFLayout((ViewGroup) this
				.getChildAt(currentPos));
		if (pdfLayout != null) {
			pdfLayout.resetScrollGesture();
			pdfLayout.reinitiatePDFRender();
			pdfLayout.getLinksLayer().restartAnimations();
		}
	}

	/**
	 * Acts only on layouts held in mChildLayout; when it is empty mDoRender stays unchanged and no
	 * render follows the finger-up.
	 */
	private void disablePdfRendering() {
		if (mChildLayout.size() > 0) {
			PDFViewLayout childLayout;
			for (int i = 0; i < mChildLayout.size(); i++) {
				childLayout = mChildLayout.valueAt(i);
				childLayout.post(new DisablePdfRenderingEvent(childLayout));
			}
			mDoRender = true;
		}
	}

	/**
	 * Posted to each layout so the task cancel and bitmap switch run on that view's message queue
	 * after the current dispatch returns.
	 */
	private class DisablePdfRenderingEvent implements Runnable {
		private PDFViewLayout mLayout;

		public DisablePdfRenderingEvent(PDFViewLayout layout) {
			mLayout = layout;
		}

		public void run() {
			GalteRoApplication.getInstance().getPDFRenderer()
					.cancelTasks(mLayout);
			mLayout.switchImageLayerToBitmap();
		}
	}
}
