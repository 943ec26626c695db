package com.elrotix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrotix.android.annotation.KLink;
import com.elrotix.android.utils.ImageUtil;
import com.elrotix.android.utils.RMS;
import com.elrotix.util.tagx.TagX;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base activity of the framework. Pages are plain objects whose class names a layout with @KLink;
 * initView inflates it and fillView binds the object's @KLink fields and methods to the views.
 */
public class KActivity extends Activity {
	protected static Context context;
	private static KActivity instance;

	public static KActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		RMS.init(this);
		onInitUtil();
		KLink link = getClass().getAnnotation(KLink.class);
		if (link != null && link.layout() != 0) {
			setContentView(initView(this));
		}
		onInitView();
	}

	/**
	 * Sets up the utilities, before any view exists.
	 */
	protected void onInitUtil() {
	}

	/**
	 * Runs once the activity's own layout is bound.
	 */
	protected void onInitView() {
	}

	protected boolean onKeyMenu() {
		return false;
	}

	protected boolean onKeyback() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return onKeyMenu();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onKeyback();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImageUtil.onActivityResult(requestCode, resultCode, data);
	}

	public static void showIntent(Intent intent) {
		instance.startActivity(intent);
	}

	public static View initView(int layout) {
		return LayoutInflater.from(context).inflate(layout, null);
	}

	/**
	 * Inflates the layout named by the page's class @KLink.
	 */
	public static View initView(Object page) {
		return initView(page, page.getClass().getAnnotation(KLink.class).layout());
	}

	/**
	 * Inflates the layout, binds the page to it, then calls the page's onLinkInit(Context) or
	 * onLinkInit().
	 */
	public static View initView(Object page, int layout) {
		View view = initView(layout);
		fillView(view, page);
		callLinkInit(page);
		return view;
	}

	/**
	 * Binds the @KLink(id) fields and methods of the object's class and its superclasses: a View
	 * field gets its view, any other field with a value sets its text, a method handles the view's
	 * clicks. Ids missing from the view are skipped.
	 */
	public static void fillView(View view, final Object obj) {
		try {
			for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
				for (Field field : clazz.getDeclaredFields()) {
					KLink link = field.getAnnotation(KLink.class);
					if (link == null || link.id() == 0) {
						continue;
					}
					View child = view.findViewById(link.id());
					if (child == null) {
						continue;
					}
					field.setAccessible(true);
					if (View.class.isAssignableFrom(field.getType())) {
						field.set(obj, child);
					} else {
						Object value = field.get(obj);
						if (value != null && child instanceof TextView) {
							((TextView) child).setText(String.valueOf(value));
						}
					}
				}
				for (final Method method : clazz.getDeclaredMethods()) {
					KLink link = method.getAnnotation(KLink.class);
					if (link == null || link.id() == 0) {
						continue;
					}
					View child = view.findViewById(link.id());
					if (child == null) {
						continue;
					}
					method.setAccessible(true);
					child.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(method, obj);
						}
					});
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void callLinkInit(Object page) {
		for (Class<?> clazz = page.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
			for (Method method : clazz.getDeclaredMethods()) {
				if (!method.getName().equals("onLinkInit")) {
					continue;
				}
				Class<?>[] types = method.getParameterTypes();
				if (types.length == 1 && types[0] == Context.class) {
					method.setAccessible(true);
					invoke(method, page, context);
					return;
				}
				if (types.length == 0) {
					method.setAccessible(true);
					invoke(method, page);
					return;
				}
			}
		}
	}

	/**
	 * Calls the method; what it throws is rethrown, wrapped when checked.
	 */
	private static void invoke(Method method, Object obj, Object... args) {
		try {
			method.invoke(obj, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The object of that class saved last, null when none was saved.
	 */
	public static <T> T load(Class<T> clazz) {
		String text = RMS.getString(context, clazz.getName());
		if (text == null) {
			return null;
		}
		try {
			return new TagX(text).toObject(clazz);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Saves the object as TagX text under its class name.
	 */
	public static void save(Object obj) {
		RMS.save(context, obj.getClass().getName(), new TagX(obj).toString());
	}
}
