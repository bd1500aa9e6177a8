/*
 * Declares only the callbacks for loading a page's links: a resource check for each link, success
 * with the links, and failure.
 */
package com.galtero.downloader;

import com.galtero.structure.links.Link;

import java.util.List;

public class LinkDownloader {

	public interface ILinkLoadListener {
		public boolean checkLoadResources(int pageId, Link p, List<String> files);
		public void onLinksLoaded(int pageId, List<Link> links);
		public void onLinksLoadFails(int pageId);
	}
}
