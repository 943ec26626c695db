package com.elrotix.util.tagx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How TagXUtil writes a class or a field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface TagXAnnotation {

	/**
	 * Leave out values equal to their type's default (0, false, empty string).
	 */
	public boolean skipDefault() default false;

	/**
	 * Never write this field.
	 */
	public boolean ignore() default false;

	/**
	 * The name written instead of the field name; empty keeps the field name.
	 */
	public String nameTo() default "";
}
