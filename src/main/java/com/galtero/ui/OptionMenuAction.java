/*
 * Handles option-menu choices for the issue screens: action reads the current issue id from the
 * ToolBarState singleton, defaulting to 0, and switches on the menu item id to start an activity,
 * open a chooser or show a dialog for that issue. Unknown items go to the activity's own
 * onOptionsItemSelected, and the boolean result tells the caller whether the item was handled. Two
 * helpers build the contact-email and publisher-website intents and do nothing unless the issue id
 * is positive.
 */
package com.galtero.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;

import com.galtero.HelpActivity;
import com.galtero.MediaListActivity;
import com.galtero.GalteRoApplication;
import com.galtero.MyFavoritesActivity;
import com.galtero.SearchActivity;
import com.galtero.downloader.IssueListPartialDownloader;
import com.galtero.origin.Issue;
import com.galtero.origin.IssueDownload;
import com.galtero.ui.action.WishlistDialog;
import com.galtero.ui.toolbar.ToolBarState;
import com.morris.barrelhorsenews.R;

public class OptionMenuAction {

	static public boolean action(Activity parentActivity, MenuItem item) {
		boolean rt = true;

		ToolBarState state = ToolBarState.getInstance();
		
		// The stored value must be an Integer; a missing entry leaves issueId at 0, which the
		// website and contact helpers treat as no issue.
		Object oIssueId = state.get("issueId");
		int issueId = 0;
		if (oIssueId != null) {
			issueId = (Integer) oIssueId;
		}

		switch (item.getItemId()) {
		case R.id.mi_search:
			Intent searchIntent = new Intent(parentActivity,
					SearchActivity.class);
			searchIntent.putExtra(SearchActivity.BUNDLE_KEY_ISSUEID, issueId);
			// Search names and URL parts come from the same ToolBarState and are passed on as
			// string arrays.
			searchIntent
					.putExtra(SearchActivity.BUNDLE_KEY_SEARCH_NAMES,
							(String[]) state.get(SearchActivity.BUNDLE_KEY_SEARCH_NAMES));
			searchIntent
					.putExtra(SearchActivity.BUNDLE_KEY_SEARCH_URLPARTS,
							(String[]) state.get(SearchActivity.BUNDLE_KEY_SEARCH_URLPARTS));
			// Request codes 102 here and 101 for favorites let the caller tell those results apart
			// in onActivityResult.
			parentActivity.startActivityForResult(searchIntent, 102);
			break;

		case R.id.mi_share:
			Issue issue = IssueDownload.loadIssueFromDB(issueId);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					parentActivity.getString(R.string.APP_MARKET_URL));
			// Without an issue in the database the share still carries the store link, just no
			// subject.
			if (issue != null)
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						issue.getPublicationName() + " Android App");
			parentActivity.startActivityForResult(sendIntent, 1);
			GalteRoApplication.getStatsCollectorInstance()
					.reportShareEvent();
			break;

		case R.id.mi_publisher_website:
			OptionMenuAction.openPublisherSite(parentActivity, issueId);
			break;

		case R.id.mi_contacts_us:
			OptionMenuAction.openEmailClient(parentActivity, issueId);
			break;

		case R.id.mi_moreactions:
			// Returning false reports the item as unhandled so the menu framework continues with
			// it.
			rt = false;
			break;
		case R.id.mi_audio:
			Intent intent = new Intent(parentActivity, MediaListActivity.class);
			intent.putExtra("MediaListActivity_issueid_key", issueId);
			intent.putExtra("MediaListActivity_viewonlyaudio_key", true);
			parentActivity.startActivity(intent);
			break;
		case R.id.mi_video:
			intent = new Intent(parentActivity, MediaListActivity.class);
			intent.putExtra("MediaListActivity_issueid_key", issueId);
			intent.putExtra("MediaListActivity_viewonlyvideo_key", true);
			parentActivity.startActivity(intent);
			break;
		case R.id.mi_my_favorites:
			intent = new Intent(parentActivity, MyFavoritesActivity.class);
			intent.putExtra("issueId", issueId);
			parentActivity.startActivityForResult(intent, 101);
			break;
		case R.id.mi_help:
			intent = new Intent(parentActivity, HelpActivity.class);
			intent.putExtra("issue_id", issueId);
			intent.putExtra("thermostats_report", true);
			parentActivity.startActivity(intent);
			break;

		case R.id.global_wishlist:
			WishlistDialog d = new WishlistDialog(parentActivity, issueId,
					10, null);
			d.show();
			break;

		default:
			// Items not listed here fall back to the activity's own handling and its result.
			rt = parentActivity.onOptionsItemSelected(item);
			break;
		}
		return rt;
	}

	private static void openEmailClient(Activity activity, int issueId) {
		if (issueId > 0) {
			Issue issue = IssueDownload.loadIssueFromDB(issueId);
			String mailString = issue.getPublisherMail();
			// Splits on a comma followed by one whitespace character: "A, B" gives two recipients,
			// while "A,B" stays one entry holding the whole string.
			String[] mails = mailString.split("\\,\\s");
			if (mails == null || mails.length == 1)
				mails = new String[] { mailString };

			Intent i = new Intent(Intent.ACTION_SEND);
			// The rfc822 type limits the chooser to mail apps; subject and body start empty.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, mails);
			i.putExtra(Intent.EXTRA_SUBJECT, "");
			i.putExtra(Intent.EXTRA_TEXT, "");
			activity.startActivityForResult(
					Intent.createChooser(i, "Select email application."), 1);
		}
	}

	private static void openPublisherSite(Activity activity, int issueId) {
		if (issueId > 0) {
			IssueListPartialDownloader.Magazine.Issue localIssue = GalteRoApplication.getInstance()
					.getIssueListPartialDownloader().getMagazine()
					.getIssueByID(issueId);
			String publisherSite = localIssue.getPublicationURL();
			if (!publisherSite.startsWith("http://") && !publisherSite.startsWith("https://")) {
				publisherSite = "http://" + publisherSite;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(publisherSite));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivityForResult(intent, 1);
			} catch (Exception exc) {
				Log.e(activity.getClass().getName(),
						"Can't load page: \"" + publisherSite + "\"");
			}
		}
	}
}
