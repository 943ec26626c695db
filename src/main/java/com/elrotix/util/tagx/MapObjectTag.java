package com.elrotix.util.tagx;

import com.elrotix.util.clazz.ClazzUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The tag of a map: one "Entry" child per entry, holding a "key" and a "value" child written by
 * TagXUtil.toTag: &lt;Entry&gt;&lt;key value="a"/&gt;&lt;value value="1"/&gt;&lt;/Entry&gt;.
 * A null value leaves out its "value" child. A field's map is a child tag named after the field.
 */
public class MapObjectTag extends TagX {
	private static final String ENTRY = "Entry", KEY = "key", VALUE = "value";

	private TagX source;
	private Map<Object, Object> map;

	/**
	 * A tag named "Map" holding the entries.
	 */
	public MapObjectTag(Map<Object, Object> map) throws Exception {
		setName(Map.class.getSimpleName());
		set(map);
	}

	/**
	 * An empty tag for the value of field, named after it; fill it with set.
	 */
	public MapObjectTag(Field field, TagX parent) {
		setName(field.getName());
		this.parent = parent;
	}

	/**
	 * Reads the map of field from the child of tag named after the field (get is null when there is
	 * none). Keys and values are read as the field's type arguments (String for a raw Map). The map
	 * is made of the field's own class when that is concrete, else a HashMap.
	 */
	@SuppressWarnings("unchecked")
	public MapObjectTag(Field field, TagX tag, TagXUtil.OnParserListener parserListener) throws Exception {
		setName(field.getName());
		this.parent = tag;
		source = tag.getChildTag(field.getName());
		if (source == null)
			return;
		Class<?> keyClass = String.class, valueClass = String.class;
		Type generic = field.getGenericType();
		if (generic instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
			keyClass = ClazzUtil.getClass(args[0]);
			valueClass = ClazzUtil.getClass(args[1]);
		}
		Class<?> type = field.getType();
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
			map = new HashMap<Object, Object>();
		else
			map = (Map<Object, Object>) type.newInstance();
		for (TagX entry : source.getChildTagArray(ENTRY)) {
			TagX k = entry.getChildTag(KEY);
			TagX v = entry.getChildTag(VALUE);
			map.put(TagXUtil.toObject(k, keyClass, parserListener),
					v == null ? null : TagXUtil.toObject(v, valueClass, parserListener));
		}
	}

	public final void set(Map<Object, Object> map) throws Exception {
		for (Map.Entry<Object, Object> e : map.entrySet()) {
			TagX entry = new TagX();
			entry.setName(ENTRY);
			entry.addChild(part(KEY, e.getKey()));
			if (e.getValue() != null)
				entry.addChild(part(VALUE, e.getValue()));
			addChild(entry);
		}
	}

	private static TagX part(String name, Object value) throws Exception {
		TagX tag = TagXUtil.toTag(value);
		tag.setName(name);
		return tag;
	}

	public final Map<Object, Object> get() {
		return map;
	}

	/**
	 * The child tag the map was read from.
	 */
	public final TagX getSource() {
		return source;
	}
}
