/*
 * Loads the vertical pages stored under the one or two parent pages of a spread from the
 * "specpages" SQLite table, and reports them to one listener on the main thread. Each request goes
 * to a handler on a dedicated background thread, so counting, loading and index lookups run in the
 * order they were submitted. Results come back as messages to a handler on the main looper. The
 * single instance is created lazily, and shutdown clears it, so the next getInstance builds a new
 * one.
 */
package com.galtero.downloader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galtero.GalteRoApplication;
import com.galtero.origin.IOnDownloadCompleteListener;
import com.galtero.origin.ParallelDownloader;
import com.galtero.structure.Page;
import com.galtero.structure.links.Link;

import java.util.List;

public class VerticalPageLoader implements IOnDownloadCompleteListener, LinkDownloader.ILinkLoadListener {

	private static VerticalPageLoader mInstance = null;
	
	/**
	 * Creates the instance on first use, which registers it with the parallel downloader and
	 * starts the worker thread.
	 */
	public static VerticalPageLoader getInstance(){
		if (mInstance == null)
			mInstance = new VerticalPageLoader();
		return mInstance;
	}
	
	/**
	 * Stops the worker thread, unregisters from the downloader and clears the singleton, so every
	 * handler and field must be rebuilt through getInstance.
	 */
	public void shutdown(){
		if (mInnerWorkerThread != null){
			Looper l = mInnerWorkerThread.getLooper();
			if (l!=null){
				l.quit();
				mInnerWorkerThread.interrupt();
				try {
					mInnerWorkerThread.join();
				} catch (InterruptedException e) {
				}
				mInnerWorkerThread = null;
			}
		}
		// Pending callbacks are removed so the listener is not called after shutdown. Quitting the
		// looper discards queued inner work, and the join waits for the work in progress.
		mCallbackWorker.removeMessages(CallbackWorkerCallback.MESSAGE_ONSPREADSNUMBER);
		mCallbackWorker.removeMessages(CallbackWorkerCallback.MESSAGE_ONSPREADLOAD);
		mInnerWorker = null;
		mCallbackWorker = null;
		
		mApp = null;
		mPD.removeListener(this);
		mPD = null;
		
		mCurrentListener = null;
		mInstance = null;
	}

	/**
	 * Order matters: loadVerticals reads by position, using 1 for id, 3 for thumb, 4 for pdf, 6
	 * for name, 15 for iphoneImage and 21 for sequential_page.
	 */
	private static final String specialPageColumns[] = new String[] {
		"specpagetype",
		"id",
		"url", "thumb", "pdf",
		"sequence", "name",
		"width",
		"height",
		"xml",

		"contentType", "advertiser", "status",
		"hardpage", "rotation", "iphoneImage", "cornerMessage",
		"closeAudioOnFlip", "sizetype", "hPos", "vPos",
		"sequential_page"
		};
	
	/**
	 * Both methods are called on the main thread through mCallbackWorker.
	 */
	public interface IOnVerticalPagesLoadListener {
		public void onNumberOfVerticalSpreadsDetermined(Page [] parentSpread, int nOfSpreads);
		public void onVerticalSpreadLoad(int spreadIndex, Page[] parentPages, Page[] verticalPages);
	}
	
	private GalteRoApplication mApp = GalteRoApplication.getInstance();
	private ParallelDownloader mPD = GalteRoApplication.getParallelDownloaderInstance();
	
	/**
	 * Runs on the worker thread and handles only the spread-initialisation message.
	 */
	private class InnerWorkerCallback implements Handler.Callback{
		
		public static final int MESSAGE_INITIALIZEVERTICALS = 1;
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean processed = false;
			switch (msg.what) {
			case MESSAGE_INITIALIZEVERTICALS:
				{
					Page [] spread = (Page[])msg.obj;
					calculateVerticalSpreadNumber(spread);
				}
				processed = true;
				break;
			default:
				break;
			}
			
			return processed;
		}
		
	}
	
	/**
	 * Carries results from the worker thread to the main-thread handler.
	 */
	private class MessageOnSpreadNumberStruct{
		public Page [] mParentPages;
		int mNumberOfSpreads;
	}
	
	private class MessageOnSpreadLoadStruct{
		public int mSpreadIndex;
		public Page [] mParentPages;
		public Page [] mVerticalPages;
	}
	
	/**
	 * Reads mCurrentListener when the message is handled, so the listener in place at delivery
	 * receives it. If none is set, the result is dropped.
	 */
	private class CallbackWorkerCallback implements Handler.Callback{
		public static final int MESSAGE_ONSPREADSNUMBER = 1;
		public static final int MESSAGE_ONSPREADLOAD = 2;
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean processed = false;
			switch (msg.what) {
			case MESSAGE_ONSPREADSNUMBER:
				{
					MessageOnSpreadNumberStruct messagestruct = (MessageOnSpreadNumberStruct)msg.obj;
					if (mCurrentListener!=null){
						mCurrentListener.onNumberOfVerticalSpreadsDetermined(messagestruct.mParentPages, messagestruct.mNumberOfSpreads);
					}
					processed = true;
				}
				break;
			case MESSAGE_ONSPREADLOAD:
				{
					MessageOnSpreadLoadStruct messagestruct = (MessageOnSpreadLoadStruct)msg.obj;
					if (mCurrentListener!=null){
						mCurrentListener.onVerticalSpreadLoad(messagestruct.mSpreadIndex, messagestruct.mParentPages, messagestruct.mVerticalPages);
					}
					processed = true;
				}
				break;
			default:
				break;
			}
			
			return processed;
		}
		
	}

	private HandlerThread mInnerWorkerThread;
	private Handler mInnerWorker;
	private Handler mCallbackWorker;
	

	/**
	 * Written and read only on the worker thread, by calculateVerticalSpreadNumber and the index
	 * runnable.
	 */
	private Page[] mParentPages; //Currently loaded Parent Spread
	private Page[][] mVerticals; //Array of loaded Verticals ordered by sequence id: [left page vert|right page vert][sequence]
	//Constructor
	private VerticalPageLoader(){
		mPD.addListener(this);
		mInnerWorkerThread = new HandlerThread("VerticalPageLoader");
		mInnerWorkerThread.start();
		// Work runs on the background looper, while listener callbacks go to the application's
		// main looper.
		mInnerWorker = new Handler(mInnerWorkerThread.getLooper(), new InnerWorkerCallback());
		mCallbackWorker = new Handler(mApp.getMainLooper(), new CallbackWorkerCallback());
	}
	
	//Pointer to current listener
	private IOnVerticalPagesLoadListener mCurrentListener;

	/**
	 * Queues counting and loading for the spread. It must hold one or two pages, or the worker
	 * throws IllegalArgumentException.
	 */
	public void setParentSpreadForVerticals(Page [] pages){
		mInnerWorker.obtainMessage(InnerWorkerCallback.MESSAGE_INITIALIZEVERTICALS, pages).sendToTarget();
	}
	
	/**
	 * Asynchronous, after any spread set before it. The listener gets, on the main thread, the
	 * vertical page at index under each parent.
	 */
	public void setVerticalSpreadIndexToLoad(final int index){
		mInnerWorker.post(new Runnable() {
			@Override
			public void run() {
				MessageOnSpreadLoadStruct message = new MessageOnSpreadLoadStruct();
				message.mSpreadIndex = index;
				message.mParentPages = mParentPages;
				// Takes one page per parent, so index must be below the count most recently
				// reported.
				message.mVerticalPages = new Page[mVerticals.length];
				for (int i = 0; i < mVerticals.length; i++)
					message.mVerticalPages[i] = mVerticals[i][index];
				mCallbackWorker.obtainMessage(CallbackWorkerCallback.MESSAGE_ONSPREADLOAD, message).sendToTarget();
			}
		});
	}

	
	public void setOnVerticalPagesLoadListener(final IOnVerticalPagesLoadListener listener){
		mCurrentListener = listener;
	}
	
	///*****Private code*****///
	private void calculateVerticalSpreadNumber(Page [] spread){
		
		int verticals = 0;
		switch (spread.length) {
		case 1:
			{
				verticals = countVerticalPagesInDB(spread[0].getId());
			}
			break;
		case 2:
			{
				int verticalsL = countVerticalPagesInDB(spread[0].getId());
				int verticalsR = countVerticalPagesInDB(spread[1].getId());
				// Example: with 3 verticals on the left and 5 on the right, the spread offers 3
				// vertical spreads, and the right side's last two are never loaded.
				verticals = Math.min(verticalsL, verticalsR);
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
		MessageOnSpreadNumberStruct message = new MessageOnSpreadNumberStruct();
		message.mParentPages = spread;
		// Stored before loading so later index requests pair the verticals with these parents.
		mParentPages = spread;
		message.mNumberOfSpreads = verticals;
		// When either side has no verticals, loading is skipped but the count 0 is still reported.
		if (verticals>0){
			loadVerticals(spread, verticals);
		}
		// Sent after loadVerticals returns, so the table is filled before the listener learns the
		// count.
		mCallbackWorker.obtainMessage(CallbackWorkerCallback.MESSAGE_ONSPREADSNUMBER, message).sendToTarget();
	}
	
	private void loadVerticals(Page [] parents, int nSpreads){
		SQLiteDatabase db = mApp.getDatabaseHelper().getReadableDB();
		mVerticals = new Page[parents.length][nSpreads];
		for (int i = 0; i<parents.length; i++){
			// Rows come sorted by sequence, so column 0 of the table holds each parent's
			// lowest-sequence vertical.
			Cursor c = db.query("specpages", specialPageColumns, "specpagetype=\"vertical\" AND parent="+parents[i].getId(), null, null, null, "sequence");
			// A row exists here, because nSpreads is positive and no larger than this parent's
			// count.
			c.moveToFirst();
			int currentSpreadIndex = 0;
			// A parent may have more verticals than the spread count (the minimum of both sides)
			do{
				Page p = new Page(parents[i].getIssueId(), c.getInt(1), c.getInt(21), c.getString(6));
				
				p.setSmallUrl(c.getString(3));
				p.setLargeUrl(c.getString(15));
				p.setPdfUrl(c.getString(4));
				// The number is the position within the loaded set, not the stored sequence value.
				p.setNumber(currentSpreadIndex);
				p.setState((byte) 0);
				mVerticals[i][currentSpreadIndex] = p;
				currentSpreadIndex++;
			} while (currentSpreadIndex < nSpreads && c.moveToNext());
			c.close();
		}
	}
	
	private int countVerticalPagesInDB(int parentId){
		SQLiteDatabase db = mApp.getDatabaseHelper().getReadableDB();
		// The count() aggregate always returns one row, holding 0 when the parent has no
		// verticals.
		Cursor c = db.query("specpages", new String[]{"count()"}, "specpagetype=\"vertical\" AND parent="+parentId, null, null, null, null);
		
		c.moveToFirst();
		int result = c.getInt(0);
		
		c.close();
		return result;
	}

	@Override
	public void onDownloadCompleteListener(ParallelDownloader.DownloadStreamInfo isi) {
		
	}

	@Override
	public boolean checkLoadResources(int pageId, Link p, List<String> files) {
		// Reports false for every page and link.
		return false;
	}

	@Override
	public void onLinksLoaded(int pageId, List<Link> links) {
		
	}

	@Override
	public void onLinksLoadFails(int pageId) {
		
	}

	@Override
	public void onNoSDCardListener() {
		
	}

	@Override
	public void onErrorDownloadListener(ParallelDownloader.DownloadStreamInfo dsi) {
		
	}
}
