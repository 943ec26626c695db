// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no registry serves:
// a plain container that shows either its menu or its content, without sliding.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Its own child from the layout is the menu; setContent adds the page content. Exactly one of the
 * two is visible at a time.
 */
public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	private View content;
	private OnOpenListener onOpenListener;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the content view and shows it.
	 */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		show(false);
	}

	/**
	 * Shows the menu, then calls the OnOpenListener if one is set.
	 */
	public void showMenu() {
		show(true);
		if (onOpenListener != null) {
			onOpenListener.onOpen();
		}
	}

	public void showContent() {
		show(false);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return content == null || content.getVisibility() != VISIBLE;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	private void show(boolean menu) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility((child == content) != menu ? VISIBLE : GONE);
		}
	}
}
