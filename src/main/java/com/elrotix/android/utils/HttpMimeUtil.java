/*
 * Builds the multipart body inside a Body that HttpUtil.post writes on its worker thread: the
 * request's XML is made at call time, but the files are read only while sending. Without files,
 * only the request part is sent.
 */
package com.elrotix.android.utils;

import com.elrotix.util.tagx.TagX;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Posts a request as multipart/form-data: a part "request" with its TagX XML and one file part per
 * map entry, named by the entry's key. Threads and callbacks as in HttpUtil.
 */
public class HttpMimeUtil {

	public static <T> void doPost(String url, Object request, HttpUtil.OnResultListener.OnResponseListener<T> l) {
		doPost(url, request, null, l);
	}

	public static <T> void doPost(String url, Object request, final Map<String, File> files, HttpUtil.OnResultListener.OnResponseListener<T> l) {
		final String xml = new TagX(request).toString();
		// One boundary per call, used both in the Content-Type header and in every delimiter.
		final String boundary = "----KBoundary" + System.nanoTime();
		HttpUtil.post(url, new HttpUtil.Body() {
			@Override
			public void write(HttpURLConnection connection) throws IOException {
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// Chunked, since the body's length is never computed before the files are
				// streamed.
				connection.setChunkedStreamingMode(8192);
				OutputStream out = connection.getOutputStream();
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"request\"\r\n"
						+ "Content-Type: text/xml; charset=utf-8\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(xml.getBytes(StandardCharsets.UTF_8));
				if (files != null) {
					for (Map.Entry<String, File> entry : files.entrySet()) {
						// The leading CRLF ends the previous part's content; the filename is the
						// file's own name, not the map key.
						out.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
								+ "\"; filename=\"" + entry.getValue().getName() + "\"\r\n"
								+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
						Files.copy(entry.getValue().toPath(), out);
					}
				}
				// Closing delimiter; an IOException from any write or copy reaches post, which
				// reports it through onException.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
				out.close();
			}
		}, l);
	}
}
