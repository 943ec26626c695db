package com.elrotix.android.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks how a field is stored by SQLiteClient.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLite {
	/**
	 * The field is the table's INTEGER PRIMARY KEY.
	 */
	boolean ID() default false;
}
