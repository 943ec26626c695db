package com.elrotix.android.utils;

import java.util.ArrayList;
import java.util.List;

public class KFilter {

	/**
	 * The strings the filter keeps, in their order.
	 */
	public static List<String> filter(List<String> list, KStringFilter filter) {
		List<String> result = new ArrayList<String>();
		for (String string : list) {
			if (filter.accept(string)) {
				result.add(string);
			}
		}
		return result;
	}

	/**
	 * Keeps the strings ending with its string.
	 */
	public static class KStringFilter {
		private final String end;

		public KStringFilter(String end) {
			this.end = end;
		}

		public boolean accept(String string) {
			return string.endsWith(end);
		}
	}
}
