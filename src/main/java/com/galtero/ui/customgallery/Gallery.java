/*
 * Pages through an adapter one full-width page at a time and lays out its children itself in
 * layoutPages. A touch drag sets mDragOffset, which decides which neighbour is attached. A release
 * past half a page, or a D-pad key, calls moveTo, which changes the selection and posts mSettle.
 * onLayout also posts mSettle while the selection has not been reported; mSettle tells the
 * listeners and then drops the page that was left. The state is the offset, the selected and left
 * positions, and mNotifiedPosition, the last position reported.
 */
package com.galtero.ui.customgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

/**
 * Pager of pages as wide as itself. At rest only the selected page is attached; while a finger
 * drags, the neighbour coming in is too, and after a move the page it left stays until the move
 * has settled. Flings are left to the subclass.
 */
public abstract class Gallery extends AdapterView<Adapter> implements GestureDetector.OnGestureListener {

	public interface OnScrollFinishedListener {
		public void scrollFinished();
	}

	private Adapter mAdapter;
	private final GestureDetector mGestureDetector;
	private OnScrollFinishedListener mOnScrollFinishedListener;
	/** How far the pages are dragged: above 0 shows the previous page, below 0 the next. */
	private int mDragOffset;
	/** The page a move left, attached until the move has settled. */
	private int mLeftPosition;
	/**
	 * Starts at -1 so that the first layout after an adapter is set reports position 0.
	 */
	private int mNotifiedPosition = -1;
	/** When the touch this gallery follows went down. */
	private long mDownTime;

	public Gallery(Context context) {
		this(context, null);
	}

	public Gallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Gallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(context, this);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		// The existing children belong to the old adapter, so all of them go and every position
		// starts again at 0.
		mFirstPosition = mSelectedPosition = mLeftPosition = mDragOffset = 0;
		mNotifiedPosition = -1;
		requestLayout();
	}

	public void setOnScrollFinishedListener(OnScrollFinishedListener listener) {
		mOnScrollFinishedListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutPages();
		// This covers the first layout, where no move has posted mSettle; removing the callback
		// first keeps only one copy pending.
		if (mNotifiedPosition != mSelectedPosition && getChildCount() > 0) {
			removeCallbacks(mSettle);
			post(mSettle);
		}
	}

	/**
	 * Attaches the pages that show, leaving the pages that stay attached as they are, and places
	 * each at its offset from the selected one.
	 */
	private void layoutPages() {
		int width = getWidth();
		if (mAdapter == null || mAdapter.getCount() == 0 || width == 0)
			return;
		// Example: with page 3 selected and dragged left, other is 4, so pages 3 and 4 show. At
		// rest other is mLeftPosition, which equals the selection once the move has settled.
		int other = mDragOffset > 0 ? mSelectedPosition - 1 : mDragOffset < 0 ? mSelectedPosition + 1 : mLeftPosition;
		int first = Math.min(mSelectedPosition, other);
		int last = Math.max(mSelectedPosition, other);
		// The loop runs backward so that removing a child does not shift the indices still to be
		// checked.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (mFirstPosition + i < first || mFirstPosition + i > last)
				removeViewInLayout(getChildAt(i));
		}
		// The kept children form one contiguous run that starts here; if none are kept, every
		// position in the range is added.
		int keptFirst = Math.max(first, mFirstPosition);
		int kept = getChildCount();
		for (int position = first; position <= last; position++) {
			// Each new page goes in at its index counted from first, either before or after the
			// kept run.
			if (position < keptFirst || position >= keptFirst + kept)
				addViewInLayout(mAdapter.getView(position, null, this), position - first, generateDefaultLayoutParams(), true);
		}
		mFirstPosition = first;
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			int left = (first + i - mSelectedPosition) * width + mDragOffset;
			page.layout(left, 0, left + width, getHeight());
		}
		invalidate();
	}

	/**
	 * Runs once a move has settled: tells of a new selection, then lets the page that was left go.
	 */
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			// A repeated post with the selection unchanged only repeats the cleanup below, without
			// reporting again.
			if (mNotifiedPosition != mSelectedPosition) {
				mNotifiedPosition = mSelectedPosition;
				if (mOnItemSelectedListener != null)
					mOnItemSelectedListener.onItemSelected(Gallery.this, getChildAt(mSelectedPosition - mFirstPosition),
							mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
			}
			if (mOnScrollFinishedListener != null)
				mOnScrollFinishedListener.scrollFinished();
			// Releasing the left page here, after the report, takes it out of the range that
			// layoutPages keeps attached.
			mLeftPosition = mSelectedPosition;
			layoutPages();
		}
	};

	private void moveTo(int position) {
		mLeftPosition = mSelectedPosition;
		mSelectedPosition = position;
		mDragOffset = 0;
		layoutPages();
		removeCallbacks(mSettle);
		post(mSettle);
	}

	/**
	 * DPAD_LEFT and DPAD_RIGHT move the selection one page and stay put at either end. The event may
	 * be null.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int step = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 0;
		if (step == 0)
			return super.onKeyDown(keyCode, event);
		int position = mSelectedPosition + step;
		// At either end the key is not handled, so the framework may pass it on.
		if (position < 0 || position >= mAdapter.getCount())
			return false;
		moveTo(position);
		return true;
	}

	/**
	 * On finger up a drag past half a page moves the selection, a shorter one springs back. The
	 * rest of a touch whose start did not reach this gallery is not its own.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			mDownTime = event.getDownTime();
		else if (event.getDownTime() != mDownTime)
			return false;
		mGestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// The halving uses integers: at width 1080 a drag of 541 moves the page and a drag of
			// 540 springs back. A positive drag moves to the previous page, through signum.
			if (Math.abs(mDragOffset) > getWidth() / 2)
				moveTo(mSelectedPosition - Integer.signum(mDragOffset));
			else if (mDragOffset != 0) {
				mDragOffset = 0;
				layoutPages();
			}
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Drags the pages with the finger, no further than the first or last page.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The offset is measured from the down event rather than summed from distanceX, so the
		// page follows the finger exactly.
		int offset = Math.round(e2.getX() - e1.getX());
		// At the first page only leftward drags count, and at the last only rightward ones; with a
		// one-page adapter the offset is always 0.
		if (mSelectedPosition == 0)
			offset = Math.min(0, offset);
		if (mSelectedPosition == mAdapter.getCount() - 1)
			offset = Math.max(0, offset);
		mDragOffset = offset;
		layoutPages();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}
