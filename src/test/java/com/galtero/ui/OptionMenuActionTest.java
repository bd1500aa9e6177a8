/*
 * Checks what each item of the reader's options menu starts, clicking it through Robolectric's
 * shadow and reading the intent, request for result or dialog it produced. start replaces the live
 * reader so a test can switch to issue 0, and tearDown destroys whichever reader is left. State
 * stored before a click, such as search terms in ToolBarState or the publisher URL in the issues
 * table, is read when the item is clicked.
 */
package com.galtero.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import com.galtero.GalteRoApplication;
import com.galtero.HelpActivity;
import com.galtero.MediaListActivity;
import com.galtero.MyFavoritesActivity;
import com.galtero.ReaderActivity;
import com.galtero.ReaderStart;
import com.galtero.SearchActivity;
import com.galtero.ui.toolbar.ToolBarState;
import com.morris.barrelhorsenews.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OptionMenuActionTest {

	/** A reader whose own options handler records what reaches it. */
	public static class OwnHandlerReader extends ReaderActivity {
		/**
		 * The last item the override received; stays null until one arrives.
		 */
		MenuItem mOwnItem;

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			mOwnItem = item;
			// Returning true makes the shadow's clickMenuItem report the item as handled.
			return true;
		}
	}

	/**
	 * Wildcard type so it can also hold the OwnHandlerReader controller, which tearDown then
	 * destroys.
	 */
	private ActivityController<? extends ReaderActivity> mReader;
	private ShadowActivity mShadow;

	@Before
	public void setUp() throws Exception {
		ReaderStart.loadSampleIssue();
		start(1);
	}

	private void start(int issueId) {
		// The earlier reader is destroyed first so only one is alive at a time.
		if (mReader != null)
			mReader.destroy();
		mReader = ReaderStart.startReader(issueId);
		mShadow = shadowOf(mReader.get());
	}

	@After
	public void tearDown() {
		mReader.destroy();
	}

	private Intent started(int itemId) {
		assertTrue(mShadow.clickMenuItem(itemId));
		// Null when the click started no activity, which the issue 0 checks rely on.
		return mShadow.getNextStartedActivity();
	}

	@Test
	public void searchStartsSearchForResultWithTheStoredTerms() {
		ToolBarState.getInstance().put(SearchActivity.BUNDLE_KEY_SEARCH_NAMES, new String[] { "horse" });
		ToolBarState.getInstance().put(SearchActivity.BUNDLE_KEY_SEARCH_URLPARTS, new String[] { "p2" });
		assertTrue(mShadow.clickMenuItem(R.id.mi_search));
		ShadowActivity.IntentForResult search = mShadow.getNextStartedActivityForResult();
		// Search is started for a result with request code 102; favorites below use 101.
		assertEquals(102, search.requestCode);
		assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals(1, search.intent.getIntExtra(SearchActivity.BUNDLE_KEY_ISSUEID, 0));
		assertArrayEquals(new String[] { "horse" }, search.intent.getStringArrayExtra(SearchActivity.BUNDLE_KEY_SEARCH_NAMES));
		assertArrayEquals(new String[] { "p2" }, search.intent.getStringArrayExtra(SearchActivity.BUNDLE_KEY_SEARCH_URLPARTS));
	}

	@Test
	public void shareSendsTheMarketUrlAndIsReported() {
		Intent share = started(R.id.mi_share);
		assertEquals("text/plain", share.getType());
		assertEquals("market://details?id=com.morris.barrelhorsenews", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Sample Magazine Android App", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share is the first message under the StatsCollector tag.
		assertEquals("share", ShadowLog.getLogsForTag("StatsCollector").get(0).msg);
	}

	@Test
	public void publisherSiteAndContactUseTheStoredIssueAndNeedAnIssueId() {
		assertEquals("http://www.example.com", started(R.id.mi_publisher_website).getDataString());
		GalteRoApplication.getInstance().getDatabaseHelper().getWritableDatabase()
				.execSQL("UPDATE issues SET publicationURL = ?", new Object[] { "https://www.example.com" });
		// The same reader picks up the changed URL, so it is read from the table at click time,
		// not at start.
		assertEquals("https://www.example.com", started(R.id.mi_publisher_website).getDataString());
		// The mail intent travels inside EXTRA_INTENT of the started intent and carries both
		// addresses.
		Intent mail = started(R.id.mi_contacts_us).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "editor@example.com", "ads@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// With issue 0 sharing still starts, but the publisher site and contact items start
		// nothing.
		start(0);
		assertEquals("text/plain", started(R.id.mi_share).getType());
		assertNull(started(R.id.mi_publisher_website));
		assertNull(started(R.id.mi_contacts_us));
	}

	@Test
	public void mediaFavoritesHelpAndWishlistOpenTheirScreens() {
		Intent audio = started(R.id.mi_audio);
		Intent video = started(R.id.mi_video);
		assertEquals(MediaListActivity.class.getName(), audio.getComponent().getClassName());
		assertEquals(1, video.getIntExtra("MediaListActivity_issueid_key", 0));
		// The audio item sets the audio flag and carries no video extra.
		assertTrue(audio.getBooleanExtra("MediaListActivity_viewonlyaudio_key", false) && !audio.hasExtra("MediaListActivity_viewonlyvideo_key"));
		assertTrue(video.getBooleanExtra("MediaListActivity_viewonlyvideo_key", false));

		assertTrue(mShadow.clickMenuItem(R.id.mi_my_favorites));
		ShadowActivity.IntentForResult favorites = mShadow.getNextStartedActivityForResult();
		assertEquals(101, favorites.requestCode);
		assertEquals(MyFavoritesActivity.class.getName(), favorites.intent.getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), started(R.id.mi_help).getComponent().getClassName());
		assertTrue(mShadow.clickMenuItem(R.id.global_wishlist));
		// The wishlist opens an alert dialog titled Wishlist instead of starting an activity.
		assertEquals("Wishlist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void moreActionsIsNotHandledAndUnknownItemsGoToTheActivity() {
		// More actions is not handled, so clickMenuItem returns false.
		assertFalse(mShadow.clickMenuItem(R.id.mi_moreactions));
		mReader.destroy();
		// Built directly with Robolectric rather than through ReaderStart, and kept in mReader so
		// tearDown destroys it; the home item then reaches its own onOptionsItemSelected.
		ActivityController<OwnHandlerReader> own = Robolectric.buildActivity(OwnHandlerReader.class).setup();
		mReader = own;
		assertTrue(shadowOf(own.get()).clickMenuItem(android.R.id.home));
		assertEquals(android.R.id.home, own.get().mOwnItem.getItemId());
	}
}
