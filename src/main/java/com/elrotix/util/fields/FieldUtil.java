package com.elrotix.util.fields;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection helpers over the instance fields of a class and its superclasses.
 */
public class FieldUtil {

	/**
	 * The non-static fields of clazz and of every superclass (superclass fields first), each made
	 * accessible. Fields the compiler adds (such as an inner class's outer reference) are left out.
	 */
	public static final List<Field> getFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			List<Field> own = new ArrayList<Field>();
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
					continue;
				f.setAccessible(true);
				own.add(f);
			}
			fields.addAll(0, own);
		}
		return fields;
	}

	public static final List<Field> getFields(Object obj) {
		return getFields(obj.getClass());
	}

	/**
	 * Sets each field of to from the field of the same name in from, when the types fit.
	 * Fields marked @FieldAnnotation(ignore = true) in from are not copied.
	 */
	public static final void copy(Object from, Object to) {
		Map<String, Field> targets = new HashMap<String, Field>();
		for (Field f : getFields(to)) {
			targets.put(f.getName(), f);
		}
		for (Field f : getFields(from)) {
			FieldAnnotation annotation = f.getAnnotation(FieldAnnotation.class);
			if (annotation != null && annotation.ignore())
				continue;
			Field target = targets.get(f.getName());
			if (target == null || !target.getType().isAssignableFrom(f.getType()))
				continue;
			try {
				target.set(to, f.get(from));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
