/*
 * One map for the whole process, from string keys to values of any type. put replaces an earlier
 * value, get gives null for a missing key, and callers cast what they read.
 */
package com.galtero.ui.toolbar;

import java.util.HashMap;

/**
 * Values that the reader's screens share, such as "issueId" and "pageNum".
 */
public class ToolBarState {

	private static final ToolBarState mInstance = new ToolBarState();

	private final HashMap<String, Object> mValues = new HashMap<String, Object>();

	public static ToolBarState getInstance() {
		return mInstance;
	}

	public Object get(String key) {
		return mValues.get(key);
	}

	public void put(String key, Object value) {
		mValues.put(key, value);
	}
}
