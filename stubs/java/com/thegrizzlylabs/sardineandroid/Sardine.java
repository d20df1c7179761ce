// Stand-in for the sardine-android WebDAV library (com.thegrizzlylabs.sardineandroid); not the real one. Only the members the app calls.
package com.thegrizzlylabs.sardineandroid;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface Sardine {
	void setCredentials(String username, String password);
	boolean exists(String url) throws IOException;
	void createDirectory(String url) throws IOException;
	List<DavResource> list(String url) throws IOException;
	void delete(String url) throws IOException;
	void put(String url, File localFile, String contentType) throws IOException;
}
