package com.elrotix.util.tagx;

import com.elrotix.util.clazz.ClazzUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The tag of an array or a list: one child tag per element, each written by TagXUtil.toTag (so
 * named after the element's class). A field's array or list is a child tag named after the field:
 * &lt;projects&gt;&lt;Live2dProject .../&gt;&lt;Live2dProject .../&gt;&lt;/projects&gt;.
 */
public class ArrayObjectTag extends TagX {

	private TagX source;
	private Object[] array;
	private List<Object> list;

	/**
	 * A tag named "Array" holding the elements.
	 */
	public ArrayObjectTag(Object[] objs) throws Exception {
		setName("Array");
		set(objs);
	}

	/**
	 * A tag named "List" holding the elements.
	 */
	public ArrayObjectTag(List<Object> objs) throws Exception {
		setName("List");
		set(objs);
	}

	/**
	 * An empty tag for the value of field, named after it; fill it with set.
	 */
	public ArrayObjectTag(Field field, TagX parent) {
		setName(field.getName());
		this.parent = parent;
	}

	/**
	 * Reads the array or list of field from the child of tag named after the field. When tag has
	 * no such child, getArray and getList are null. The elements are read as the field's element
	 * class (X of X[] or List&lt;X&gt;). A list is made of the field's own class when that is
	 * concrete, else an ArrayList.
	 */
	@SuppressWarnings("unchecked")
	public ArrayObjectTag(Object object, Field field, TagX tag, TagXUtil.OnParserListener parserListener) throws Exception {
		setName(field.getName());
		this.parent = tag;
		source = tag.getChildTag(field.getName());
		if (source == null)
			return;
		Class<?> elementClass = ClazzUtil.getClass(field);
		List<TagX> children = source.getChildTagArray();
		Class<?> type = field.getType();
		if (type.isArray()) {
			array = (Object[]) Array.newInstance(elementClass, children.size());
			for (int i = 0; i < array.length; i++) {
				array[i] = TagXUtil.toObject(children.get(i), elementClass, parserListener);
			}
		} else {
			if (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
				list = new ArrayList<Object>(children.size());
			else
				list = (List<Object>) type.newInstance();
			for (TagX child : children) {
				list.add(TagXUtil.toObject(child, elementClass, parserListener));
			}
		}
	}

	public final void set(Object[] objs) throws Exception {
		for (Object o : objs) {
			addChild(TagXUtil.toTag(o));
		}
	}

	public final void set(List<Object> objs) throws Exception {
		for (Object o : objs) {
			addChild(TagXUtil.toTag(o));
		}
	}

	public final Object[] getArray() {
		return array;
	}

	public final List<Object> getList() {
		return list;
	}

	/**
	 * The child tag the array or list was read from.
	 */
	public final TagX getSource() {
		return source;
	}
}
