package com.elrotix.android.sql;

import android.content.Context;

public class SQLiteUtil {

	/**
	 * Opens (creating it when missing) the app's database of that name.
	 */
	public static SQLiteClient openClient(Context context, String name) {
		return new SQLiteClient(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
	}
}
