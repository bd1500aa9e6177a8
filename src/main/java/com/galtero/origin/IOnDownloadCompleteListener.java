/*
 * Callbacks for a download that finishes, fails or finds no SD card; the first two receive its
 * DownloadStreamInfo.
 */
package com.galtero.origin;

public interface IOnDownloadCompleteListener {
	public void onDownloadCompleteListener(ParallelDownloader.DownloadStreamInfo isi);
	public void onNoSDCardListener();
	public void onErrorDownloadListener(ParallelDownloader.DownloadStreamInfo dsi);
}
