// Stand-in for the sardine-android WebDAV library (com.thegrizzlylabs.sardineandroid); not the real one. A small WebDAV client over OkHttp.
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpSardine implements Sardine {
	static final String DAV = "DAV:";
	static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/><D:getcontentlength/></D:prop></D:propfind>";
	final OkHttpClient client = new OkHttpClient();
	String auth = null;

	public OkHttpSardine() {
	}

	@Override
	public void setCredentials(String username, String password) {
		auth = Credentials.basic(username, password);
	}

	Request.Builder req(String url) {
		Request.Builder b = new Request.Builder().url(url);
		if (auth != null) b.header("Authorization", auth);
		return b;
	}

	Response call(Request.Builder b) throws IOException {
		Response r = client.newCall(b.build()).execute();
		if (!r.isSuccessful()) {
			r.close();
			throw new IOException("Unexpected response (" + r.code() + " " + r.message() + ")");
		}
		return r;
	}

	@Override
	public boolean exists(String url) throws IOException {
		try (Response r = client.newCall(req(url).head().build()).execute()) {
			if (r.isSuccessful()) return true;
			if (r.code() == 404) return false;
			throw new IOException("Unexpected response (" + r.code() + " " + r.message() + ")");
		}
	}

	@Override
	public void createDirectory(String url) throws IOException {
		call(req(url).method("MKCOL", null)).close();
	}

	@Override
	public void delete(String url) throws IOException {
		call(req(url).delete()).close();
	}

	@Override
	public void put(String url, File localFile, String contentType) throws IOException {
		call(req(url).put(RequestBody.create(localFile, MediaType.parse(contentType)))).close();
	}

	@Override
	public List<DavResource> list(String url) throws IOException {
		RequestBody body = RequestBody.create(PROPFIND_BODY, MediaType.parse("application/xml; charset=utf-8"));
		try (Response r = call(req(url).header("Depth", "1").method("PROPFIND", body))) {
			return parse(r.body().string());
		}
	}

	static List<DavResource> parse(String xml) throws IOException {
		List<DavResource> out = new ArrayList<>();
		try {
			XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			p.setInput(new java.io.StringReader(xml));
			String href = null, text = "";
			boolean dir = false;
			Long len = -1L;
			for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG && DAV.equals(p.getNamespace())) {
					if (p.getName().equals("response")) { href = null; dir = false; len = -1L; }
					else if (p.getName().equals("collection")) dir = true;
					text = "";
				}
				else if (ev == XmlPullParser.TEXT) text += p.getText();
				else if (ev == XmlPullParser.END_TAG && DAV.equals(p.getNamespace())) {
					String n = p.getName();
					if (n.equals("href")) href = text.trim();
					else if (n.equals("getcontentlength") && !text.trim().isEmpty()) len = Long.parseLong(text.trim());
					else if (n.equals("response") && href != null) out.add(new DavResource(new URI(href).getPath(), dir, len));
				}
			}
		}
		catch (IOException e) { throw e; }
		catch (Exception e) { throw new IOException("Bad multistatus: " + e, e); }
		return out;
	}
}
