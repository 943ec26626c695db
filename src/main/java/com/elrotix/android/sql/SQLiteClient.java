package com.elrotix.android.sql;

import android.database.sqlite.SQLiteDatabase;

import com.elrotix.util.fields.FieldAnnotation;
import com.elrotix.util.fields.FieldUtil;

import java.lang.reflect.Field;

/**
 * Stores classes as tables: one table per class, named by its simple name, one column per field.
 */
public class SQLiteClient {
	private final SQLiteDatabase database;

	public SQLiteClient(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Creates the class's table when it does not exist yet. Fields marked ignore and fields with no
	 * SQL type are not stored; the @SQLite(ID = true) field is the primary key.
	 */
	public void checkTable(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(clazz.getSimpleName()).append(" (");
		boolean first = true;
		for (Field field : FieldUtil.getFields(clazz)) {
			FieldAnnotation fieldAnnotation = field.getAnnotation(FieldAnnotation.class);
			if (fieldAnnotation != null && fieldAnnotation.ignore()) {
				continue;
			}
			String type = getType(field.getType());
			if (type == null) {
				continue;
			}
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(field.getName()).append(' ').append(type);
			SQLite sqLite = field.getAnnotation(SQLite.class);
			if (sqLite != null && sqLite.ID()) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());
	}

	private static String getType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == String.class) {
			return "TEXT";
		}
		return null;
	}

	public void close() {
		database.close();
	}
}
