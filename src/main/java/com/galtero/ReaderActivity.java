/*
 * Loads one issue's pages from the pages table in sequence order and shows them in a one-page
 * gallery, each page as a new PDFViewLayout. When the gallery settles on a page, the activity
 * records the page in ToolBarState, clears the action bar subtitle and asks the shared
 * VerticalPageLoader for verticals under that page. The loader's callbacks then ask for the first
 * vertical spread and put the name of its first page in the subtitle.
 */
package com.galtero;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galtero.downloader.VerticalPageLoader;
import com.galtero.structure.Page;
import com.galtero.ui.OnePageGallery;
import com.galtero.ui.OptionMenuAction;
import com.galtero.ui.customgallery.AdapterView;
import com.galtero.ui.layer.PDFViewLayout;
import com.galtero.ui.toolbar.ToolBarState;
import com.morris.barrelhorsenews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of the issue given as "issueId" in the intent, one page at a time.
 */
public class ReaderActivity extends Activity implements AdapterView.OnItemSelectedListener,
		VerticalPageLoader.IOnVerticalPagesLoadListener {

	private final List<Page> mPages = new ArrayList<Page>();
	private VerticalPageLoader mVerticalPageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives issue 0.
		int issueId = getIntent().getIntExtra("issueId", 0);
		ToolBarState.getInstance().put("issueId", issueId);

		// The column indices below follow this projection: thumb becomes the small URL and
		// iphoneImage the large one.
		Cursor c = GalteRoApplication.getInstance().getDatabaseHelper().getReadableDB().query("pages",
				new String[] { "id", "sequential_page", "name", "thumb", "iphoneImage", "pdf" },
				"issue=?", new String[] { String.valueOf(issueId) }, null, null, "sequence");
		while (c.moveToNext()) {
			Page p = new Page(issueId, c.getInt(0), c.getInt(1), c.getString(2));
			p.setSmallUrl(c.getString(3));
			p.setLargeUrl(c.getString(4));
			p.setPdfUrl(c.getString(5));
			mPages.add(p);
		}
		c.close();

		// The loader is a shared instance; this activity registers itself as the listener here and
		// shuts the loader down in onDestroy.
		mVerticalPageLoader = VerticalPageLoader.getInstance();
		mVerticalPageLoader.setOnVerticalPagesLoadListener(this);

		OnePageGallery gallery = new OnePageGallery(this);
		gallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public Page getItem(int position) {
				return mPages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return mPages.get(position).getId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored, so each call builds a fresh layout that decodes its
				// image file again.
				return new PDFViewLayout(ReaderActivity.this, mPages.get(position));
			}
		});
		gallery.setOnItemSelectedListener(this);
		setContentView(gallery);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return OptionMenuAction.action(this, item);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		ToolBarState.getInstance().put("pageNum", position);
		// The subtitle is cleared first so that the previous page's vertical name does not stay up
		// while the new page's verticals load.
		getActionBar().setSubtitle(null);
		mVerticalPageLoader.setParentSpreadForVerticals(new Page[] { mPages.get(position) });
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onNumberOfVerticalSpreadsDetermined(Page[] parentSpread, int nOfSpreads) {
		// Only the first vertical spread is requested, and only when at least one exists.
		if (nOfSpreads > 0)
			mVerticalPageLoader.setVerticalSpreadIndexToLoad(0);
	}

	@Override
	public void onVerticalSpreadLoad(int spreadIndex, Page[] parentPages, Page[] verticalPages) {
		// The subtitle takes the name of the loaded spread's first vertical page; the test expects
		// "Feature, part 2" after moving to the second page.
		getActionBar().setSubtitle(verticalPages[0].getName());
	}

	@Override
	protected void onDestroy() {
		mVerticalPageLoader.shutdown();
		super.onDestroy();
	}
}
