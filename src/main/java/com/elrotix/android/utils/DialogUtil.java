package com.elrotix.android.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.elrotix.android.KActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialogs on the current KActivity. Progress dialogs are kept under a key chosen by the caller, so
 * later calls with the same key update, replace or close the same dialog.
 */
public class DialogUtil {

	private static final Map<Object, ProgressDialog> progressDialogs = new HashMap<Object, ProgressDialog>();

	/** The progress dialog shown last, closed by cancel(). */
	private static ProgressDialog lastProgressDialog;

	private static AlertDialog.Builder builder() {
		return new AlertDialog.Builder(KActivity.getInstance());
	}

	public static void showChoose(String[] items, DialogInterface.OnClickListener listener) {
		builder().setItems(items, listener).show();
	}

	public static void showChoose(List<String> items, DialogInterface.OnClickListener listener) {
		showChoose(items.toArray(new String[items.size()]), listener);
	}

	public static void showChoose(String title, List<String> items, DialogInterface.OnClickListener listener) {
		builder().setTitle(title).setItems(items.toArray(new String[items.size()]), listener).show();
	}

	/**
	 * Asks a question; listener runs on OK only.
	 */
	public static void showChoose(String title, String msg, DialogInterface.OnClickListener listener) {
		showConfirm(title, msg, listener, null);
	}

	public static void showConfirm(String title, String msg, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		builder().setTitle(title).setMessage(msg).setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
	}

	public static void showDialog(String title, String msg) {
		builder().setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}

	public static void showDialog(String title, View view) {
		builder().setTitle(title).setView(view).show();
	}

	/**
	 * A horizontal progress dialog (0..100) under key; one already kept under key is closed first.
	 */
	public static void showProgressDialog(Object key, String title, String msg) {
		showProgress(key, title, msg, false);
	}

	public static void showIndeterminateProgressDialog(Object key, String title, String msg) {
		showProgress(key, title, msg, true);
	}

	private static void showProgress(Object key, String title, String msg, boolean indeterminate) {
		cancel(key);
		ProgressDialog dialog = new ProgressDialog(KActivity.getInstance());
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setIndeterminate(indeterminate);
		dialog.setMax(100);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.show();
		progressDialogs.put(key, dialog);
		lastProgressDialog = dialog;
	}

	public static void setProgressDialog(Object key, String msg) {
		ProgressDialog dialog = progressDialogs.get(key);
		if (dialog != null) {
			dialog.setMessage(msg);
		}
	}

	/**
	 * Shows current of total as a percentage; an indeterminate dialog turns determinate.
	 */
	public static void setProgressDialog(Object key, long current, long total) {
		ProgressDialog dialog = progressDialogs.get(key);
		if (dialog != null) {
			dialog.setIndeterminate(false);
			dialog.setProgress((int) (current / (double) total * 100));
		}
	}

	/**
	 * Closes the progress dialog under key and shows a message dialog in its place.
	 */
	public static void showDialog(Object key, String title, String msg) {
		cancel(key);
		showDialog(title, msg);
	}

	public static void cancel(Object key) {
		ProgressDialog dialog = progressDialogs.remove(key);
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * Closes the progress dialog shown last.
	 */
	public static void cancel() {
		if (lastProgressDialog != null) {
			progressDialogs.values().remove(lastProgressDialog);
			lastProgressDialog.cancel();
			lastProgressDialog = null;
		}
	}
}
