package com.elrotix.android.utils;

import android.os.Handler;
import android.os.Looper;

import com.elrotix.util.file.FileUtil;
import com.elrotix.util.tagx.TagX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts a request as TagX XML and reads the answer as TagX XML of the listener's type. The request
 * runs on its own thread; every callback runs on the main looper.
 */
public class HttpUtil {

	public interface OnResultListener {

		/**
		 * T, the answer's type, is read from the generic superclass of the anonymous listener.
		 * onCancelDialog is called first, then exactly one of onResult, onErrorCode, onException.
		 */
		public static abstract class OnResponseListener<T> {
			public abstract void onResult(T t);

			public void onException(Exception e) {
				KLog.w(getClass(), "onException", String.valueOf(e));
			}

			public void onErrorCode(int code) {
				KLog.w(getClass(), "onErrorCode", String.valueOf(code));
			}

			protected void onCancelDialog() {
				DialogUtil.cancel();
			}
		}
	}

	public interface DownLoadListener {
		void onException(Exception e);

		void onFileDownLoad(File f);

		void onProgress(long current, long total);
	}

	/** Writes a request body on an open connection. */
	interface Body {
		void write(HttpURLConnection connection) throws IOException;
	}

	public static <T> void doPost(String url, Object request, OnResultListener.OnResponseListener<T> l) {
		final byte[] xml = new TagX(request).toString().getBytes(StandardCharsets.UTF_8);
		post(url, new Body() {
			@Override
			public void write(HttpURLConnection connection) throws IOException {
				connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				connection.setFixedLengthStreamingMode(xml.length);
				OutputStream out = connection.getOutputStream();
				out.write(xml);
				out.close();
			}
		}, l);
	}

	/** Shared by doPost and HttpMimeUtil.doPost: posts the body off the main thread. */
	static <T> void post(final String url, final Body body, final OnResultListener.OnResponseListener<T> l) {
		final Class<?> type = (Class<?>) ((ParameterizedType) l.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				T answer = null;
				Exception error = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						body.write(connection);
						code = connection.getResponseCode();
						if (code == HttpURLConnection.HTTP_OK) {
							InputStream in = connection.getInputStream();
							String text = new String(FileUtil.getBytes(in), StandardCharsets.UTF_8);
							in.close();
							answer = (T) new TagX(text).toObject(type);
						}
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					code = -1;
					error = e;
				}
				final int status = code;
				final T result = answer;
				final Exception exception = error;
				onMain(new Runnable() {
					@Override
					public void run() {
						l.onCancelDialog();
						if (exception != null) {
							l.onException(exception);
						} else if (status != HttpURLConnection.HTTP_OK) {
							l.onErrorCode(status);
						} else {
							l.onResult(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Saves the file at url under folder, named after the URL's last path segment, reporting
	 * onProgress while it reads and onFileDownLoad when it is complete.
	 */
	public static void downLoad(final String url, final File folder, final DownLoadListener l) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						int code = connection.getResponseCode();
						if (code != HttpURLConnection.HTTP_OK) {
							throw new IOException("HTTP " + code + " : " + url);
						}
						final long total = connection.getContentLengthLong();
						String path = new URL(url).getPath();
						folder.mkdirs();
						final File file = new File(folder, URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8"));
						InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						long current = 0;
						int n;
						try {
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
								current += n;
								final long done = current;
								onMain(new Runnable() {
									@Override
									public void run() {
										l.onProgress(done, total);
									}
								});
							}
						} finally {
							out.close();
							in.close();
						}
						onMain(new Runnable() {
							@Override
							public void run() {
								l.onFileDownLoad(file);
							}
						});
					} finally {
						connection.disconnect();
					}
				} catch (final Exception e) {
					onMain(new Runnable() {
						@Override
						public void run() {
							l.onException(e);
						}
					});
				}
			}
		}).start();
	}

	private static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
