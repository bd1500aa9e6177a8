/*
 * Stacks three layers for one page and moves them together by one scale and translation: the page
 * image decoded from its large file, an image for the PDF render, and the links layer. The gesture
 * entry points are called from outside. zoomTo changes the scale about a focus point, the reset
 * methods clamp scale and pan, and applyTransform writes the result to every layer. render hands
 * the layout to PDFRenderer, which calls showPdfBitmap back on the main thread.
 */
package com.galtero.ui.layer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtero.GalteRoApplication;
import com.galtero.structure.Page;

/**
 * One page: its image, the page as last rendered from its PDF over it, and its links on top. Zoom
 * and pan move all three layers: a content point p shows at p * scale + translation.
 */
public class PDFViewLayout extends FrameLayout {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Page mPage;
	private final ImageView mPdfLayer;
	private final LinksLayer mLinksLayer;

	private float mScale = 1;
	private float mTranslationX;
	private float mTranslationY;
	private float mScaleAtBegin;

	public PDFViewLayout(Context context, Page page) {
		super(context);
		mPage = page;
		ImageView bitmapLayer = new ImageView(context);
		bitmapLayer.setScaleType(ImageView.ScaleType.FIT_XY);
		// decodeFile reads the large URL as a local path, and FIT_XY stretches the image to fill
		// the layer whatever its aspect ratio.
		bitmapLayer.setImageBitmap(BitmapFactory.decodeFile(page.getLargeUrl()));
		mPdfLayer = new ImageView(context);
		mPdfLayer.setScaleType(ImageView.ScaleType.FIT_XY);
		mLinksLayer = new LinksLayer(context);
		addView(bitmapLayer);
		addView(mPdfLayer);
		addView(mLinksLayer);
	}

	public Page getPage() {
		return mPage;
	}

	public int getPageIdForStats() {
		return mPage.getId();
	}

	public LinksLayer getLinksLayer() {
		return mLinksLayer;
	}

	public float getScale() {
		return mScale;
	}

	public boolean isNotZoomed() {
		// This is also true below 1, a scale a pinch can reach before resetScaleGesture runs.
		return mScale <= 1;
	}

	public void onScaleBegin(ScaleGestureDetector detector) {
		mScaleAtBegin = mScale;
	}

	/**
	 * The detector's factor counts from the pinch's start, as the gallery's listener never takes
	 * it up. Scale and pan may leave their bounds until resetScaleGesture.
	 */
	public void onScale(ScaleGestureDetector detector) {
		// Multiplying the scale at pinch start avoids compounding: factors of 1.5 and then 2.0
		// from the start end at 2, not 3.
		zoomTo(mScaleAtBegin * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		applyTransform();
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is the last move's change with its sign reversed, so subtracting it moves the
		// content with the finger.
		mTranslationX -= distanceX;
		mTranslationY -= distanceY;
		resetScrollGesture();
	}

	public void onDoubleTap(MotionEvent event) {
		// Example: at scale 1 with translation 0, a tap at x 300 gives scale 2 and translation
		// -300, so x 300 stays in place.
		zoomTo(isNotZoomed() ? DOUBLE_TAP_SCALE : 1, event.getX(), event.getY());
		resetScrollGesture();
	}

	public void onSingleTapConfirmed(MotionEvent event) {
		ActionBar bar = ((Activity) getContext()).getActionBar();
		if (bar.isShowing())
			bar.hide();
		else
			bar.show();
	}

	/**
	 * Brings the pan back within the page's bounds.
	 */
	public void resetScrollGesture() {
		// Example: at width 1000 and scale 2 the pan may run from -1000 to 0; at scale 1 both
		// bounds are 0, which pins the page.
		mTranslationX = Math.max(getWidth() * (1 - mScale), Math.min(0, mTranslationX));
		mTranslationY = Math.max(getHeight() * (1 - mScale), Math.min(0, mTranslationY));
		applyTransform();
	}

	/**
	 * Brings the zoom back within 1 to MAX_SCALE, and the pan within its bounds.
	 */
	public void resetScaleGesture() {
		zoomTo(Math.max(1, Math.min(MAX_SCALE, mScale)), getWidth() / 2f, getHeight() / 2f);
		resetScrollGesture();
	}

	/**
	 * Keeps the content point under (focusX, focusY) where it is. The caller applies the result.
	 */
	private void zoomTo(float scale, float focusX, float focusY) {
		// The content x under the focus is (focusX - t) / scale; solving for the new t keeps that
		// point at focusX.
		mTranslationX = focusX - (focusX - mTranslationX) * scale / mScale;
		mTranslationY = focusY - (focusY - mTranslationY) * scale / mScale;
		mScale = scale;
	}

	private void applyTransform() {
		for (int i = 0; i < getChildCount(); i++) {
			View layer = getChildAt(i);
			// A pivot of 0 makes each view's transform match the p * scale + translation model.
			layer.setPivotX(0);
			layer.setPivotY(0);
			layer.setScaleX(mScale);
			layer.setScaleY(mScale);
			layer.setTranslationX(mTranslationX);
			layer.setTranslationY(mTranslationY);
		}
	}

	public void switchImageLayerToBitmap() {
		mPdfLayer.setVisibility(View.INVISIBLE);
	}

	public void showPdfBitmap(Bitmap bitmap) {
		mPdfLayer.setImageBitmap(bitmap);
		mPdfLayer.setVisibility(View.VISIBLE);
	}

	public void render() {
		GalteRoApplication.getInstance().getPDFRenderer().render(this);
	}

	public void reinitiatePDFRender() {
		// Renders still queued for an older size or zoom are dropped first.
		GalteRoApplication.getInstance().getPDFRenderer().cancelTasks(this);
		render();
	}
}
