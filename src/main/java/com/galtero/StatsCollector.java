/*
 * Writes zoom and share events to the Android log at info level under one tag; the application
 * keeps a single static instance.
 */
package com.galtero;

import android.util.Log;

/**
 * Records reader events as log lines. There is no stats server to send them to.
 */
public class StatsCollector {

	private static final String TAG = "StatsCollector";

	public void reportZoomIn(int pageId, float x, float y) {
		Log.i(TAG, "zoom in: page " + pageId + " at " + x + "," + y);
	}

	public void reportZoomOut(int pageId, float x, float y) {
		Log.i(TAG, "zoom out: page " + pageId + " at " + x + "," + y);
	}

	public void reportShareEvent() {
		Log.i(TAG, "share");
	}
}
