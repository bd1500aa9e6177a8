/*
 * An activity with no behaviour of its own that declares three bundle key strings, each prefixed
 * "SearchActivity_".
 */
package com.galtero;

import android.app.Activity;

public class SearchActivity extends Activity {

	public static final String BUNDLE_KEY_ISSUEID = "SearchActivity_issueid";
	public static final String BUNDLE_KEY_SEARCH_NAMES = "SearchActivity_search_names";
	public static final String BUNDLE_KEY_SEARCH_URLPARTS = "SearchActivity_search_urlparts";
}
