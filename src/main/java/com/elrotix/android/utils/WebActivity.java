package com.elrotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra in a WebView; the page finishes once it loads a url the
 * OnUrlListener given to show calls done.
 */
public class WebActivity extends Activity {

	public interface OnUrlListener {
		boolean isDone(WebView view, String url);
	}

	private static OnUrlListener onUrlListener;

	public static void show(Context context, String url, OnUrlListener listener) {
		onUrlListener = listener;
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (onUrlListener != null && onUrlListener.isDone(view, url)) {
					finish();
				}
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
