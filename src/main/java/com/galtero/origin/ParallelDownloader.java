/*
 * Keeps the completion listeners in a copy-on-write list, so adding or removing one never disturbs
 * an iteration already under way; DownloadStreamInfo has no fields.
 */
package com.galtero.origin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners that hear of finished downloads.
 */
public class ParallelDownloader {

	public static class DownloadStreamInfo {
	}

	private final List<IOnDownloadCompleteListener> mListeners = new CopyOnWriteArrayList<IOnDownloadCompleteListener>();

	public void addListener(IOnDownloadCompleteListener listener) {
		// Adding the same listener twice stores it twice, and removeListener drops only one
		// occurrence.
		mListeners.add(listener);
	}

	public void removeListener(IOnDownloadCompleteListener listener) {
		mListeners.remove(listener);
	}
}
