package com.elrotix.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Links a class to its layout, a field to the view it is bound to and a method to the view whose
 * clicks it handles. See KActivity.initView and KActivity.fillView.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface KLink {
	/**
	 * Layout resource of the class.
	 */
	int layout() default 0;

	/**
	 * View id of the field or method.
	 */
	int id() default 0;
}
