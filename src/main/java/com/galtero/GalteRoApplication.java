/*
 * Holds the reader's shared services for the whole process and hands them out through getters. The
 * downloader and the stats collector exist from class load. The database helper, the PDF renderer
 * and the issue list reader are built once in onCreate, so getInstance and its getters give null
 * until the framework has created the application.
 */
package com.galtero;

import android.app.Application;

import com.galtero.downloader.IssueListPartialDownloader;
import com.galtero.origin.ParallelDownloader;

public class GalteRoApplication extends Application {

	private static GalteRoApplication mInstance;
	private static final ParallelDownloader mParallelDownloader = new ParallelDownloader();
	private static final StatsCollector mStatsCollector = new StatsCollector();

	private DatabaseHelper mDatabaseHelper;
	private PDFRenderer mPDFRenderer;
	private IssueListPartialDownloader mIssueListPartialDownloader;

	public static GalteRoApplication getInstance() {
		return mInstance;
	}

	public static ParallelDownloader getParallelDownloaderInstance() {
		return mParallelDownloader;
	}

	public static StatsCollector getStatsCollectorInstance() {
		return mStatsCollector;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mDatabaseHelper = new DatabaseHelper(this);
		// The renderer starts its worker thread here, once per process.
		mPDFRenderer = new PDFRenderer();
		mIssueListPartialDownloader = new IssueListPartialDownloader();
	}

	public DatabaseHelper getDatabaseHelper() {
		return mDatabaseHelper;
	}

	public PDFRenderer getPDFRenderer() {
		return mPDFRenderer;
	}

	public IssueListPartialDownloader getIssueListPartialDownloader() {
		return mIssueListPartialDownloader;
	}
}
