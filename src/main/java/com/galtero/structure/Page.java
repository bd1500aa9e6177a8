/*
 * A page of an issue. Its id, issue, sequential page number and name are fixed at construction;
 * the small, large and PDF locations are set afterwards, as ReaderActivity does from the thumb,
 * iphoneImage and pdf columns.
 */
package com.galtero.structure;

public class Page {

	private final int mIssueId;
	private final int mId;
	private final int mSequentialPage;
	private final String mName;
	private String mSmallUrl;
	private String mLargeUrl;
	private String mPdfUrl;
	private int mNumber;
	private byte mState;

	public Page(int issueId, int id, int sequentialPage, String name) {
		mIssueId = issueId;
		mId = id;
		mSequentialPage = sequentialPage;
		mName = name;
	}

	public int getIssueId() {
		return mIssueId;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getLargeUrl() {
		return mLargeUrl;
	}

	/**
	 * PDFRenderer passes this to the rasterizer, while PDFViewLayout decodes getLargeUrl as a file
	 * path.
	 */
	public String getPdfUrl() {
		return mPdfUrl;
	}

	public void setSmallUrl(String url) {
		mSmallUrl = url;
	}

	public void setLargeUrl(String url) {
		mLargeUrl = url;
	}

	public void setPdfUrl(String url) {
		mPdfUrl = url;
	}

	public void setNumber(int number) {
		mNumber = number;
	}

	public void setState(byte state) {
		mState = state;
	}
}
