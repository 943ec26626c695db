/*
 * Holds an XML-like element tree: a name, string attributes in a Hashtable, optional text and an
 * ordered child list. Objects and XML come in through TagXUtil in the constructors and addChild,
 * and go out through toObject and fillObject, while toString and toFormateString write the tree
 * back as escaped XML behind a declaration whose encoding comes from the shared static CHAR_SET or
 * the file.encoding property. Properties and Map are stored as a child named by their simple class
 * name, with entries as attributes, and read back by looking up that child. Conversion failures
 * are printed and swallowed, giving null or nothing added, except in the stream and string
 * constructors, which throw.
 */
package com.elrotix.util.tagx;

import com.elrotix.util.fields.FieldUtil;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 有些时候可以用XML描述一些参数的相互关联，这个类以XML标签的结构保存名称、参数、文本和子标签，以支持其他类可以继承此结构
 * @see TagXUtil
 * 
 */
public class TagX {
	public static final String VALUE = "value";

	/**
	 * Shared by every tag in the process; when null, the declaration uses the file.encoding system
	 * property instead.
	 */
	public static String CHAR_SET = null;
	protected TagX parent;

	/**
	 * Children in insertion order; serialization and the name lookups walk this order, so the
	 * first match wins.
	 */
	protected List<TagX> tags = new ArrayList<TagX>();

	protected String name;
	protected String text;
	/**
	 * Attributes; as a Hashtable it rejects null keys and values, which is why addParameter stores
	 * String.valueOf(value).
	 */
	protected Hashtable<String, String> parameters = new Hashtable<String, String>();

	public TagX() {
		this.name = "Tag";
	}

	/**
	 * A failed conversion is only printed, and the tag keeps the default name of TagX().
	 */
	public TagX(Object obj) {
		this();
		try {
			TagX tag = TagXUtil.toTag(obj);
			FieldUtil.copy(tag, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public TagX(InputStream in) throws Exception {
		// Calls super() rather than this(), so no default name is set before the copy, and parse
		// errors reach the caller instead of being printed.
		super();
		TagX tag = TagXUtil.parseTag(in);
		FieldUtil.copy(tag, this);
	}

	public TagX(String xml) throws Exception {
		super();
		TagX tag = TagXUtil.parseTag(xml);
		FieldUtil.copy(tag, this);
	}

	public final void setName(String nam) {
		this.name = nam;
	}

	public final boolean isName(String value) {
		// Throws NullPointerException when this tag's own name is null; a null argument just
		// yields false.
		return this.name.equals(value);
	}

	public final void setText(String text, boolean replaceValue) {
		// When replaceValue is false nothing changes, and any earlier text stays.
		if (replaceValue)
			this.text = text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final String getName() {
		return name;
	}

	public final TagX getParent() {
		return parent;
	}

	public final String getText() {
		return text;
	}

	/**
	 * Any conversion exception is printed, and null is returned.
	 */
	public <T> T toObject(Class<T> clazz) {
		T object = null;
		try {
			object = TagXUtil.toObject(this, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public Object toObject(Type type) {
		Object object = null;
		try {
			object = TagXUtil.toObject(this, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public final void fillObject(Object obj) {
		try {
			TagXUtil.fillObject(this, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final Object getChildObject(Class<?> clazz) {
		// Matches by simple name, so a child named "User" matches any class called User regardless
		// of package; the child is never removed.
		return getChildObject(clazz.getSimpleName(), clazz, false);
	}

	/**
	 * 查询子集里面的对象tag
	 * 
	 * @param clazz
	 * @param remove
	 * @return
	 */
	public final Object getChildObject(String tag, Class<?> clazz, boolean remove) {
		if (tag == null)
			return null;
		// Only the first child with that name is used; with remove set it is detached before
		// conversion, so it is gone even if toObject then returns null.
		for (int i = 0; i < tags.size(); i++) {
			TagX cTag = tags.get(i);
			if (cTag.isName(tag)) {
				if (remove) {
					tags.remove(i);
				}
				return cTag.toObject(clazz);
			}
		}
		return null;
	}

	public final TagX getChildTag(String name) {
		return getChildTag(name, false);
	}

	public final TagX getChildTag(String tag, boolean remove) {
		if (tag == null)
			return null;
		// Same first-match search as getChildObject, but returns the child tag itself.
		for (int i = 0; i < tags.size(); i++) {
			TagX cTag = tags.get(i);
			if (cTag.isName(tag)) {
				if (remove)
					tags.remove(i);
				return cTag;
			}
		}
		return null;
	}

	public final void remove(TagX tag) {
		// Removes the first child for which equals holds, not every match.
		tags.remove(tag);
	}

	/**
	 * 获得子Tag个数
	 * 
	 * @return
	 */
	public final int size() {
		return tags.size();
	}

	/**
	 * 获得全部子Tag列表
	 * 
	 * @return
	 */
	public List<TagX> getChildTagArray() {
		// Returns the live list, so adding or removing through it changes this tag's children.
		return tags;
	}

	/**
	 * 获得TagSupport列表
	 * 
	 * @param tag
	 *            要过滤的tag名称，null代表不过滤
	 * @return
	 */
	public List<TagX> getChildTagArray(String tag) {
		List<TagX> rTags;
		// A null filter returns the live list; a name builds a new list whose edits do not affect
		// this tag, and comparing from the argument side skips children with a null name instead
		// of throwing.
		if (tag == null) {
			rTags = tags;
		} else {
			rTags = new ArrayList<TagX>();
			for (int i = 0; i < tags.size(); i++) {
				TagX cTag = tags.get(i);
				if (tag.equals(cTag.getName()))
					rTags.add(cTag);
			}
		}
		return rTags;
	}

	/**
	 * 从TagSupport结构的列表中获取Object的列表，可以在转换对象过程中跳过一些对象
	 * 
	 * @return
	 */
	public List<Object> getChildObjectArray(Class<?> clazz) {
		// Matches on the simple class name. A failed conversion is skipped: toObject returns null
		// rather than throwing. A child with a null name aborts the scan, keeping what was already
		// gathered.
		List<Object> list = new ArrayList<Object>(tags.size());
		try {
			String tag = clazz.getSimpleName();
			for (int i = 0; i < tags.size(); i++) {
				TagX cTag = tags.get(i);
				if (cTag.getName().equals(tag)) {
					try {
						Object object = cTag.toObject(clazz);
						if (object != null)
							list.add(object);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 从TagSupport结构的列表中获取Object的列表，可以在转换对象过程中跳过一些对象
	 */
	public void getChildObjectArray(Class<?> clazz, List<Object> list) {

		// Same scan as the one-argument form, but appends to the caller's list, keeping whatever
		// it already held.
		try {
			String tag = clazz.getSimpleName();
			for (int i = 0; i < tags.size(); i++) {
				TagX cTag = tags.get(i);
				if (cTag.getName().equals(tag)) {
					try {
						Object object = cTag.toObject(clazz);
						if (object != null)
							list.add(object);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String getParameterValue(String key) {
		return parameters.get(key);
	}

	/**
	 * 获得int型的值
	 * 
	 * @param key
	 * @return 如果key键不存在，则返回0
	 */
	public final int getParameterIntValue(String key) {
		return getParameterIntValue(key, 0);
	}

	/**
	 * 获得int型的值
	 * 
	 * @param key
	 * @return 如果key键不存在，则返回defaultValue
	 */
	public final int getParameterIntValue(String key, int defaultValue) {
		// Example: a missing key makes parseInt(null) throw NumberFormatException, which is
		// caught, so defaultValue is returned; "12" gives 12, and "1.5" also gives defaultValue.
		int value = defaultValue;
		try {
			value = Integer.parseInt(parameters.get(key));
		} catch (Exception ex) {

		}
		return value;
	}

	/**
	 * 获得long型的值
	 * 
	 * @param key
	 * @return 如果key键不存在，则返回0
	 */
	public final long getParameterLongValue(String key) {
		// A missing or unparsable value gives 0, the same as a stored "0", so callers cannot tell
		// them apart.
		long value = 0;
		try {
			value = Long.parseLong(parameters.get(key));
		} catch (Exception ex) {

		}
		return value;
	}

	/**
	 * 获得float型的值
	 * 
	 * @param key
	 * @return 如果key键不存在，则返回0
	 */
	public final float getParameterFloatValue(String key) {
		float value = 0;
		try {
			value = Float.parseFloat(parameters.get(key));
		} catch (Exception ex) {

		}
		return value;
	}

	/**
	 * 获得double型的值
	 * 
	 * @param key
	 * @return 如果key键不存在，则返回0
	 */
	public final double getParameterDoubleValue(String key) {
		double value = 0;
		try {
			value = Double.parseDouble(parameters.get(key));
		} catch (Exception ex) {

		}
		return value;
	}

	/**
	 * 获得boolean型的值
	 * 
	 * @param key
	 * @return 如果key键不存在，则返回false
	 */
	public final boolean getParameterBooleanValue(String key) {
		boolean value = false;
		try {
			// Boolean.parseBoolean returns false for null and for anything but "true" in any case,
			// so "yes" or "1" read as false.
			value = Boolean.parseBoolean(parameters.get(key));
		} catch (Exception ex) {

		}
		return value;
	}

	public void addChild(TagX obj) {
		// Null and the tag itself (by equals) are refused, so a tag cannot be added as its own
		// child.
		if (obj != null && !obj.equals(this)) {
			tags.add(obj);
		}
	}

	/**
	 * 添加子Tag，在子Tag的处理过程中，可能出现一些无效的子Tag，会自动跳过
	 * 
	 * @param obj
	 */
	public void addChild(Object obj) {
		try {
			// Converts through TagXUtil.toTag and then takes the TagX overload; a conversion
			// exception is printed and nothing is added.
			addChild(TagXUtil.toTag(obj));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 内部有可能有一些无效对象，都会被排除
	 * 
	 * @param objs
	 */
	public void addChild(Collection<?> objs) {
		Iterator<?> it = objs.iterator();
		while (it.hasNext()) {
			// Each element has static type Object, so it goes through addChild(Object) and
			// TagXUtil.toTag even when it is already a TagX.
			Object obj = it.next();
			addChild(obj);
		}
	}

	/**
	 * 内部有可能有一些无效对象，都会被排除
	 * 
	 * @param objs
	 */
	public void addChild(Hashtable<Integer, ?> objs) {
		// Only the values are added, in the table's enumeration order; the Integer keys are
		// dropped.
		addChild(objs.elements());
	}

	/**
	 * 内部有可能有一些无效对象，都会被排除
	 * 
	 * @param objs
	 */
	public void addChild(Enumeration<?> objs) {
		if (objs != null) {
			while (objs.hasMoreElements()) {
				addChild(objs.nextElement());
			}
		}
	}

	/**
	 * 添加参数
	 * 
	 * @param key
	 * @param value
	 */
	public final void addParameter(String key, Object value) {
		// String.valueOf turns a null value into "null"; a null key makes Hashtable.put throw
		// NullPointerException.
		parameters.put(key, String.valueOf(value));
	}

	/**
	 * 添加参数
	 * 
	 * @param key
	 * @param value
	 */
	public final void addParameter(String key, String value) {
		// The cast selects the Object overload; without it this call would resolve to itself and
		// recurse without end.
		addParameter(key, (Object) value);
	}

	public final void addProperties(Properties prop) {
		if (prop == null || prop.size() <= 0)
			return;
		// Entries go into one child named "Properties" as attributes; each call adds another such
		// child, and getProperties reads only the first.
		TagX tag = new TagX();
		tag.setName(Properties.class.getSimpleName());
		Enumeration<Object> keys = prop.keys();
		Enumeration<Object> values = prop.elements();
		// Keys and values are paired by advancing both enumerations of the same table in step.
		while (values.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = values.nextElement();
			tag.addParameter(String.valueOf(key), String.valueOf(value));
		}
		addChild(tag);
	}

	public final Properties getProperties() {
		// Returns null when no "Properties" child exists; otherwise a new Properties copy, so
		// edits to it leave the tag unchanged.
		TagX tag = getChildTag(Properties.class.getSimpleName());
		if (tag != null) {
			Properties prop = new Properties();
			Enumeration<String> keys = tag.parameters.keys();
			Enumeration<String> values = tag.parameters.elements();
			while (values.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = values.nextElement();
				prop.put(key, value);
			}
			return prop;
		}
		return null;
	}

	public final void addMap(Map<String, String> properties) {
		if (properties == null || properties.size() <= 0)
			return;
		TagX tag = new TagX();
		// Stored as a child named "Map"; a null map value is kept as the string "null".
		tag.setName(Map.class.getSimpleName());
		Iterator<String> keys = properties.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = properties.get(key);
			tag.addParameter(String.valueOf(key), String.valueOf(value));
		}
		addChild(tag);
	}

	public final Map<String, String> getMap() {
		String key = Map.class.getSimpleName();
		TagX cTag = getChildTag(key);
		// Returns the child's own parameters table, not a copy, so changes to the map change the
		// tag.
		return cTag != null ? cTag.getParameters() : null;
	}

	/**
	 * 直接设置参数
	 * 
	 * @param parameters
	 */
	public final void setParameters(Hashtable<String, String> parameters) {
		// Replaces the attribute table by reference; later addParameter calls write into the
		// caller's Hashtable.
		this.parameters = parameters;
	}

	/**
	 * 获得参数列表。
	 * 
	 * @return
	 */
	public final Hashtable<String, String> getParameters() {
		return parameters;
	}

	public final void addParameter(String key, Object value, boolean addValue) {
		if (addValue) {
			addParameter(key, value);
		}
	}

	public final void removeParameter(String key, boolean removeValue) {
		if (removeValue) {
			parameters.remove(key);
		}
	}

	public final void removeParameter(String key) {
		parameters.remove(key);
	}

	public final void removeAllChild() {
		tags.clear();
	}

	public String toFormateString() {
		StringBuffer sb = new StringBuffer();
		// Declaration, CRLF, then the tree indented four spaces per level with CRLF after each
		// element.
		sb.append(getHead()).append("\r\n");
		sb.append(toString(0, true));
		return sb.toString();
	}

	@Override
	public String toString() {
		return toString(true);
	}

	public final String toString(boolean head) {
		// Compact form with no breaks or indentation; with head the declaration sits directly
		// before the root with no separator.
		return head ? getHead() + toString(0, false) : toString(0, false);
	}

	private static String getHead() {
		return "<?xml version=\"1.0\" encoding=\"" + getCharSet() + "\"?>";
	}

	/**
	 * The charset the head declares; TagXUtil encodes a string with it before parsing.
	 */
	static String getCharSet() {
		String charSet;
		if (CHAR_SET != null)
			charSet = CHAR_SET;
		else
			charSet = System.getProperty("file.encoding");
		return charSet;
	}

	private String strIndent;

	/**
	 * Attribute values and text are escaped for XML. Attribute order follows the Hashtable's
	 * enumeration, not insertion order.
	 */
	protected String toString(int indent, boolean formate) {
		StringBuffer stringBuffer = new StringBuffer();
		if (formate)
			stringBuffer.append(getIndent(indent));
		stringBuffer.append("<" + name);
		if (parameters.size() > 0) {
			Enumeration<String> keys = parameters.keys();
			Enumeration<String> values = parameters.elements();
			while (values.hasMoreElements()) {
				String key = keys.nextElement();
				String value = values.nextElement();
				stringBuffer.append(' ');
				stringBuffer.append(key + "=" + "\"" + escape(value) + "\"");
			}
		}
		// No children and null text closes the element itself, e.g. name "a" with k="1" gives <a
		// k="1"/>; empty-string text instead gives <a k="1"></a>.
		if (tags.size() == 0 && text == null) {
			stringBuffer.append("/>");
			if (formate)
				stringBuffer.append("\r\n");
		} else {
			stringBuffer.append('>');
			if (formate)
				stringBuffer.append("\r\n");
			if (text != null && text.length() > 0) {
				if (formate)
					stringBuffer.append(getIndent(indent + 4));
				stringBuffer.append(escape(text));
				if (formate)
					stringBuffer.append("\r\n");
			}
			// Formatted children are indented four more than this tag; compact children always get
			// 0 and formate false.
			for (int i = 0; i < tags.size(); i++) {
				if (formate)
					stringBuffer.append(tags.get(i).toString(indent + 4,
							formate));
				else
					stringBuffer.append(tags.get(i).toString(0, formate));
			}
			if (formate)
				stringBuffer.append(getIndent(indent));
			stringBuffer.append("</" + name + ">");
			if (formate)
				stringBuffer.append("\r\n");
		}
		return stringBuffer.toString();
	}

	/**
	 * Escapes what would end an attribute or text or break it; line breaks and tabs as character
	 * references, so the parser does not fold them into spaces.
	 */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\t': sb.append("&#9;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	protected String getIndent(int indent) {
		// Caches the last indent per instance and rebuilds it only when the width differs: 8 after
		// 8 reuses it, 12 after 8 rebuilds.
		if (this.strIndent == null || this.strIndent.length() != indent) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < indent; i++) {
				buffer.append(' ');
			}
			this.strIndent = buffer.toString();
			return this.strIndent;
		} else {
			return this.strIndent;
		}
	}

	public static void setCharSet(String charSet) {
		CHAR_SET = charSet;
	}
}
