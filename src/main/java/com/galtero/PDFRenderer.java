/*
 * Rasterizes PDFs off the main thread. render reads the layout's size and zoom on the calling
 * thread and queues the work on one worker. The finished bitmap is posted back to the main looper
 * for showPdfBitmap.
 */
package com.galtero;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.galtero.pdf.PdfRasterizer;
import com.galtero.ui.layer.PDFViewLayout;

/**
 * Renders pages' PDFs on its own worker thread and hands each bitmap to its layout on the main
 * thread. A layout's queued tasks carry it as their token, so they can be dropped.
 */
public class PDFRenderer extends HandlerThread {

	private final Handler mWorker;
	private final Handler mMainThread = new Handler(Looper.getMainLooper());

	public PDFRenderer() {
		super("PDFRenderer");
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		start();
		mWorker = new Handler(getLooper());
	}

	/**
	 * Renders the page at the layout's current size and zoom.
	 */
	public void render(final PDFViewLayout layout) {
		final String pdf = layout.getPage().getPdfUrl();
		// Example: a layout 1000 px wide at scale 2 asks for a bitmap 2000 px wide.
		final int width = Math.round(layout.getWidth() * layout.getScale());
		final int height = Math.round(layout.getHeight() * layout.getScale());
		// A layout that has not been measured yet gives 0, and then nothing is queued.
		if (width == 0 || height == 0)
			return;
		mWorker.postAtTime(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = PdfRasterizer.rasterize(pdf, width, height);
				mMainThread.post(new Runnable() {
					@Override
					public void run() {
						layout.showPdfBitmap(bitmap);
					}
				});
			}
		}, layout, SystemClock.uptimeMillis());
	}

	public void cancelTasks(PDFViewLayout layout) {
		// Only tasks still in the queue are removed; a task that is already rasterizing still
		// posts its bitmap.
		mWorker.removeCallbacksAndMessages(layout);
	}
}
