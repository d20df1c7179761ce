// Stand-in for the sardine-android WebDAV library (com.thegrizzlylabs.sardineandroid); not the real one. Only the members the app calls.
package com.thegrizzlylabs.sardineandroid;

public class DavResource {
	private final String path;
	private final boolean directory;
	private final Long contentLength;

	public DavResource(String path, boolean directory, Long contentLength) {
		this.path = path;
		this.directory = directory;
		this.contentLength = contentLength;
	}

	public boolean isDirectory() { return directory; }

	public String getPath() { return path; }

	public String getName() {
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public Long getContentLength() { return contentLength; }
}
