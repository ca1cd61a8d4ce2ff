/*
 * Base for download jobs: it holds the URL given at construction for subclasses and getURL, and
 * leaves the download itself to run.
 */
package com.galdarix.uhome.airmanager.upgrade;

/**
 * 下载线程基类
 *
 *
 */
public abstract class DownloadTask implements Runnable {
	protected String url;

	public DownloadTask(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	@Override
	public abstract void run();
}
