package com.elrotix.util.clazz;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Finds the class behind an object, a field or a type.
 */
public class ClazzUtil {

	/**
	 * A Class stands for itself; any other object gives its runtime class.
	 */
	public static final Class<?> getClass(Object obj) {
		if (obj instanceof Class)
			return (Class<?>) obj;
		return obj.getClass();
	}

	/**
	 * The element class for an array field or a collection field declared with its element type
	 * (List&lt;X&gt; gives X); the field's own type otherwise.
	 */
	public static final Class<?> getClass(Field field) {
		Class<?> type = field.getType();
		if (type.isArray())
			return type.getComponentType();
		Type generic = field.getGenericType();
		if (Collection.class.isAssignableFrom(type) && generic instanceof ParameterizedType)
			return getClass(((ParameterizedType) generic).getActualTypeArguments()[0]);
		return type;
	}

	/**
	 * A class itself, or the raw class of a parameterized type (List&lt;X&gt; gives List).
	 */
	public static final Class<?> getClass(Type type) {
		if (type instanceof ParameterizedType)
			return getClass(((ParameterizedType) type).getRawType());
		if (type instanceof Class)
			return (Class<?>) type;
		return Object.class;
	}

	/**
	 * True for an array of objects (an Object[]); arrays of primitives are not.
	 */
	public static final boolean isArray(Object obj) {
		return obj instanceof Object[];
	}

	/**
	 * True for a field declared as an array of objects.
	 */
	public static final boolean isArray(Field field) {
		Class<?> type = field.getType();
		return type.isArray() && !type.getComponentType().isPrimitive();
	}
}
