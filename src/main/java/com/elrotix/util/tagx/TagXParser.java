package com.elrotix.util.tagx;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a value of a simple type (String, a primitive or its box) into attribute text and back.
 * Types without a parser are written as child tags.
 */
public abstract class TagXParser {

	private static final Map<Class<?>, TagXParser> PARSERS = new HashMap<Class<?>, TagXParser>();

	/**
	 * True when value equals its type's default (0, false, empty string).
	 */
	public abstract boolean isDefault(Object value);

	/**
	 * The attribute text for value; TagX escapes it when it writes XML.
	 */
	public abstract String toString(Object value);

	/**
	 * The value of the attribute text.
	 */
	public abstract Object parser(String value);

	public static final TagXParser get(Field field) {
		return get(field.getType());
	}

	/**
	 * Null when clazz has no parser.
	 */
	public static final TagXParser get(Class<?> clazz) {
		return PARSERS.get(clazz);
	}

	private static abstract class NumberParser extends TagXParser {
		@Override
		public boolean isDefault(Object value) {
			return ((Number) value).doubleValue() == 0;
		}

		@Override
		public String toString(Object value) {
			return String.valueOf(value);
		}
	}

	private static void put(TagXParser parser, Class<?>... classes) {
		for (Class<?> c : classes) {
			PARSERS.put(c, parser);
		}
	}

	static {
		put(new TagXParser() {
			@Override
			public boolean isDefault(Object value) {
				return ((String) value).length() == 0;
			}

			@Override
			public String toString(Object value) {
				return (String) value;
			}

			@Override
			public Object parser(String value) {
				return value;
			}
		}, String.class);
		put(new TagXParser() {
			@Override
			public boolean isDefault(Object value) {
				return !((Boolean) value);
			}

			@Override
			public String toString(Object value) {
				return String.valueOf(value);
			}

			@Override
			public Object parser(String value) {
				return Boolean.valueOf(value);
			}
		}, boolean.class, Boolean.class);
		put(new TagXParser() {
			@Override
			public boolean isDefault(Object value) {
				return ((Character) value) == 0;
			}

			@Override
			public String toString(Object value) {
				return isDefault(value) ? "" : String.valueOf(value);
			}

			@Override
			public Object parser(String value) {
				return value.length() == 0 ? Character.valueOf((char) 0) : Character.valueOf(value.charAt(0));
			}
		}, char.class, Character.class);
		put(new NumberParser() {
			@Override
			public Object parser(String value) {
				return Integer.valueOf(value);
			}
		}, int.class, Integer.class);
		put(new NumberParser() {
			@Override
			public Object parser(String value) {
				return Long.valueOf(value);
			}
		}, long.class, Long.class);
		put(new NumberParser() {
			@Override
			public Object parser(String value) {
				return Short.valueOf(value);
			}
		}, short.class, Short.class);
		put(new NumberParser() {
			@Override
			public Object parser(String value) {
				return Byte.valueOf(value);
			}
		}, byte.class, Byte.class);
		put(new NumberParser() {
			@Override
			public Object parser(String value) {
				return Float.valueOf(value);
			}
		}, float.class, Float.class);
		put(new NumberParser() {
			@Override
			public Object parser(String value) {
				return Double.valueOf(value);
			}
		}, double.class, Double.class);
	}
}
