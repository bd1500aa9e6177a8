/*
 * Base for views whose children come from an adapter. It keeps the adapter position of the first
 * child and of the selection, plus one selection listener, and subclasses such as Gallery keep
 * these up to date and notify the listener.
 */
package com.galtero.ui.customgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view whose children come from an Adapter. The attached children hold the adapter's positions
 * from the first visible position on.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id);
		public void onNothingSelected(AdapterView<?> parent);
	}

	protected int mFirstPosition;
	protected int mSelectedPosition;
	protected OnItemSelectedListener mOnItemSelectedListener;

	public AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	public int getLastVisiblePosition() {
		// With no children this gives mFirstPosition - 1; for example, a first position of 3 with
		// two children gives 4.
		return mFirstPosition + getChildCount() - 1;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		// Only one listener is kept at a time, and passing null removes it.
		mOnItemSelectedListener = listener;
	}
}
