package com.elrotix.android.views;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * A page stack: the last child is the page shown, back() pops it.
 */
public class KViewFlipper extends ViewFlipper {

	public interface OnBackListener {
		void onBack();
	}

	private OnBackListener onBackListener;

	public KViewFlipper(Context context) {
		super(context);
	}

	/**
	 * Adds the pages and shows the first.
	 */
	public void init(View[] views) {
		for (View view : views) {
			addView(view);
		}
		setDisplayedChild(0);
	}

	/**
	 * Pushes the page and shows it.
	 */
	public void showNext(View view) {
		addView(view);
		setDisplayedChild(getChildCount() - 1);
	}

	/**
	 * Pops the page shown and shows the one under it, then tells the OnBackListener. The root page
	 * is never popped.
	 */
	public void back() {
		if (getChildCount() > 1) {
			removeViewAt(getChildCount() - 1);
			setDisplayedChild(getChildCount() - 1);
			if (onBackListener != null) {
				onBackListener.onBack();
			}
		}
	}

	public void setOnBackListener(OnBackListener onBackListener) {
		this.onBackListener = onBackListener;
	}
}
