package yd.util.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for the outside library yd.util (not served): plain HTTP, where http.proxyHost/Port apply. */
public class HttpProxy {

	public String requestString(String url) throws IOException {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	public String postForm(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		return read(conn);
	}

	private String read(HttpURLConnection conn) throws IOException {
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
