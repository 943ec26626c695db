/*
 * Converts between Java objects and TagX trees by reflection, and builds TagX trees from XML with
 * a SAX parser. toObject and fillObject walk the fields FieldUtil returns and hand each to
 * _setField, which reads a scalar from a tag parameter through a TagXParser, or builds arrays,
 * lists, maps, classes and nested objects from child tags, recursing into toObject. toTag goes the
 * other way, writing parser-backed values as parameters and everything else as child tags. When an
 * OnParserListener is given, each child tag a field consumes is removed, so toObject's
 * callListener reports only the children left over.
 */
package com.elrotix.util.tagx;

import com.elrotix.util.clazz.ClazzUtil;
import com.elrotix.util.fields.FieldAnnotation;
import com.elrotix.util.fields.FieldUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TagXUtil {
	
	//--------------------fill obj------------------------
	public static final void fillObject(TagX tagX,Object object) throws Exception{
		// Delegates with no listener and no renaming, so each field is looked up under its own
		// name.
		fillObject(tagX, object, null, false);
	}
	
	public static final void fillObject(TagX tagX,Object object,OnParserListener parserListener,boolean checkNameTo) throws Exception{
		// Fills an existing object in place instead of creating one; unlike toObject, it never
		// passes leftover child tags to the listener, even when one is given.
		Class<?> clazz = object.getClass();
		List<Field> fields = FieldUtil.getFields(clazz);
		for(Field f : fields){
			try{
				_setField(clazz, f, object,tagX, checkNameTo, parserListener);
			}catch(Exception e){
				// A field that fails is printed and skipped, so the remaining fields are still
				// filled and one bad field does not abort the call.
				e.printStackTrace();
			}
		}
	}
	
	//--------------------fill tag------------------------
	public static void fillTag(TagX tagX,Object object) throws Exception{
		// Copies parser-backed values into the tag as parameters unless they equal the parser's
		// default; other values are converted with toTag and copied onto the tag by
		// FieldUtil.copy.
		List<Field> fields = FieldUtil.getFields(object.getClass());
		for(Field f : fields){
			f.setAccessible(true);
			Object value = f.get(object);
			if(value != null){
				TagXParser parser = TagXParser.get(f);
				if(parser != null){
					if(!parser.isDefault(value)){
						tagX.addParameter(f.getName(), parser.toString(value));
					}
				}else{
					try{
						TagX sTag = toTag(value);
						// Conversion failures are dropped silently, leaving the tag without that
						// field.
						if(sTag != null) FieldUtil.copy(sTag, tagX);
					}catch(Exception e){}
				}
			}
		}
	}
	
	/**
	 * tag转object
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static final Object toObject(InputStream inputStream,Class<?> clazz) throws Exception{
		// Parses the whole stream into a tag tree first, then maps the root tag onto a new
		// instance of clazz.
		return toObject(parseTag(inputStream), clazz,null,false);
	}
	
	public static final Object toObject(InputStream inputStream,Class<?> clazz,OnParserListener parserListener) throws Exception{
		return toObject(parseTag(inputStream), clazz,parserListener,false);
	}
	
	public static final Object toObject(TagX tagX,Field field) throws Exception{
		// The field's class is resolved through ClazzUtil before mapping.
		return toObject(tagX, ClazzUtil.getClass(field));
	}
	
	public static final Object toObject(TagX tagX,Type type) throws Exception{
		return toObject(tagX, ClazzUtil.getClass(type));
	}
	
	/**
	 * tag转object
	 * @param tagX
	 * @return
	 * @throws Exception
	 */
	public static final <T> T toObject(TagX tagX,Class<T> clazz) throws Exception{
		return toObject(tagX, clazz,null,false);
	}

	public static final <T> T toObject(TagX tagX,Class<T> clazz,OnParserListener parserListener) throws Exception{
		return toObject(tagX, clazz,parserListener,false);
	}
	
	/**
	 * tag转object
	 * @param tagX
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static final <T> T toObject(TagX tagX,Class<T> clazz,OnParserListener parserListener,boolean checkNameTo) throws Exception{
		Object object = null;
		// A class with its own TagXParser is treated as a scalar: its value comes from the VALUE
		// parameter, and no instance is created and no fields are walked.
		TagXParser parser = TagXParser.get(clazz);
		if(parser == null){
			// Needs an accessible no-argument constructor; a failure here ends the whole call,
			// unlike the per-field errors below, which are only printed.
			object = clazz.newInstance();
			List<Field> fields = FieldUtil.getFields(clazz);
			for(Field f : fields){
				try{
				_setField(clazz, f, object,tagX, checkNameTo, parserListener);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// Runs after every field is set, because _setField removes each child tag it consumes
			// when a listener is present, so only unmatched children reach the listener.
			if(parserListener != null){
				callListener(tagX, object, parserListener);
			}
		}else{
			object = parser.parser(tagX.getParameterValue(TagX.VALUE));
		}
		
		return (T)object;
	}
	
	private static final void callListener(TagX tagX,Object parent,OnParserListener parserListener){
		// Each remaining direct child goes to the listener, with the listener itself as the first
		// argument and the new object as the parent.
		for(TagX cTag : tagX.tags){
			parserListener.onUnknowTag(parserListener, parent, cTag);
		}
	}

	/**
	 * object转tag
	 * @param object
	 * @return
	 * @throws Exception
	 */
	public static final TagX toTag(Object object) throws Exception{
		// The first matching kind decides the tag shape, checked in this order: array, Class,
		// List, Map, then any other object.
		Class<?> clazz = ClazzUtil.getClass(object);
		boolean isArray = ClazzUtil.isArray(object);
		TagX tagX = null;
		if(isArray){
			tagX = new ArrayObjectTag((Object[])object);
			
		}else if(object instanceof Class){
			// A Class becomes a tag named after its simple name, carrying the full name and a type
			// of "class"; _setField reads these same two parameters back.
			tagX = new TagX();
			tagX.setName(clazz.getSimpleName());
			tagX.addParameter("name", clazz.getName());
			tagX.addParameter("type", "class");
		}else if(List.class.isInstance(object)){
			tagX = new ArrayObjectTag((List<Object>)object);
			
		}else if(Map.class.isInstance(object)){
			tagX = new MapObjectTag((Map<Object, Object>)object);
			
		}else{
			tagX = new TagX();
			tagX.setName(clazz.getSimpleName());
			
			// A class with a TagXParser is written as one VALUE parameter and returned at once,
			// matching the scalar branch of toObject.
			TagXParser objParser = TagXParser.get(clazz);
			if(objParser != null){
				tagX.addParameter(TagX.VALUE, objParser.toString(object));
				
				return tagX;
			}
			
			// Defaults are skipped for the whole class when its FieldAnnotation has check set, or,
			// when it does not, when its TagXAnnotation has skipDefault set.
			boolean skipDefault = false;
			FieldAnnotation classFieldAnnotation = clazz.getAnnotation(FieldAnnotation.class);
			if(classFieldAnnotation != null && classFieldAnnotation.check()){
				skipDefault = true;
			}else{
				TagXAnnotation tagAnnotation = clazz.getAnnotation(TagXAnnotation.class);
				if(tagAnnotation != null){
					if(tagAnnotation.skipDefault()) skipDefault = true;
				}
			}
			
			List<Field> fields = FieldUtil.getFields(clazz);
			for(Field f : fields){
				f.setAccessible(true);
				FieldAnnotation fieldAnnotation = f.getAnnotation(FieldAnnotation.class);
				TagXAnnotation annotation = f.getAnnotation(TagXAnnotation.class);
				
				// A field marked ignore by either annotation is left out; null values are never
				// written either.
				if((fieldAnnotation != null && fieldAnnotation.ignore()) || (annotation != null && annotation.ignore())){
					continue;
				}
				
				Object value = f.get(object);
				if(value != null){
					// The parser is chosen by the value's runtime class, not the declared field
					// type.
					TagXParser parser = TagXParser.get(value.getClass());
					
					String s_key = f.getName();
					// nameTo renames the parameter or child tag; an empty nameTo keeps the field
					// name.
					if(annotation != null && annotation.nameTo().length() > 0){
						s_key = annotation.nameTo();
					}
					
					if(parser != null){
						boolean fieldSkipDefault = false;
						if(fieldAnnotation != null && fieldAnnotation.check()){
							fieldSkipDefault = true;
						}else if(annotation != null && annotation.skipDefault()){
							fieldSkipDefault = true;
						}
						
						// With neither class-level nor field-level skipping, the value is always
						// written. Example: an int field holding 0 is written as "0"; with
						// skipping on, it is written only when the parser's isDefault returns
						// false.
						if(!skipDefault && !fieldSkipDefault){
							tagX.addParameter(s_key,parser.toString(value));
							continue;
						}
						
						if(!parser.isDefault(value)){
							tagX.addParameter(s_key,parser.toString(value));
						}
						
					}else{
						// Arrays are detected from the field, lists and maps from the value; empty
						// lists and maps add no child, but an array child is added even when it is
						// empty.
						if(ClazzUtil.isArray(f)){
							ArrayObjectTag arrayObjectTag = new ArrayObjectTag(f, null);
							arrayObjectTag.set((Object[])value);
							
							tagX.addChild(arrayObjectTag);
						}else if(List.class.isInstance(value)){
							if(((List<Object>)value).size() > 0){
								ArrayObjectTag arrayObjectTag = new ArrayObjectTag(f, null);
								arrayObjectTag.set((List<Object>)value);
								tagX.addChild(arrayObjectTag);
							}
						}else if(Map.class.isInstance(value)){
							if(((Map<Object, Object>)value).size() > 0){
								MapObjectTag mapObjectTag = new MapObjectTag(f, null);
								mapObjectTag.set((Map<Object, Object>)value);
								tagX.addChild(mapObjectTag);
							}
						}else{
							try{
								// Any other value becomes a nested tag named by the field or its
								// nameTo; if that fails, the field is dropped silently.
								TagX sTag = new TagX(value);
								sTag.setName(s_key);
								tagX.addChild(sTag);
							}catch(Exception e){}
						}
					}
				}
				
			}
		}
		
		return tagX;
	}
	
	/**
	 * 解析xml
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static final TagX parseTag(InputStream inputStream) throws Exception{
		// The first start element fills root, so the result is the document element itself, not a
		// wrapper; tags is the stack of open elements.
		final TagX root = new TagX();
		final Vector<TagX> tags = new Vector<TagX>();
		 //SAX解析器的步骤1：得到SAX解析器工厂的实例
		SAXParserFactory factory = SAXParserFactory.newInstance();
		//关闭外部实体解析（解析器不支持时忽略）
		try{
			// Turning off external entities stops the parser from pulling in outside resources; a
			// factory that rejects these features is used as it is.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}catch(Exception e){}
		 //SAX解析器的步骤2：从SAX解析器工厂实例中获得SAX解析器的实例
		SAXParser parser = factory.newSAXParser();
		parser.parse(inputStream, new DefaultHandler(){
			private TagX currentTag;
	         //遇到元素开始标签时调用这个方法
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				// The first element reuses root; each later element becomes a child of the
				// currently open tag and is pushed onto the stack.
				if(currentTag == null){
					currentTag = root;
				}else{
					TagX new_tag = new TagX();
					currentTag.addChild(new_tag);
					currentTag = new_tag;
				}
				
				tags.add(currentTag);
				currentTag.setName(qName);
				
				//set attributes
				for(int i=0;i<attributes.getLength();i++){
					// Attributes become parameters under their qualified names, which is where the
					// scalar lookups in _setField read them.
					String k = attributes.getQName(i);
					String v = attributes.getValue(i);
					
					currentTag.addParameter(k, v);
				}
	    	}
			
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// Pops the closed element and makes its parent current again; once root closes,
				// the stack is empty and currentTag stays on root.
				tags.removeElementAt(tags.size()-1);
				if(tags.size() > 0){
					currentTag = tags.lastElement();
				}
			}
			
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				// The parser may deliver one text in several pieces, so they are joined.
				String text = currentTag.getText();
				// Whitespace between child elements also arrives here, so a parent's text can hold
				// indentation.
				currentTag.setText(text == null ? new String(ch, start, length) : text + new String(ch, start, length));
			}
		});
		
		return root;
	}
	
	/**
	 * 解析xml
	 * @param xmlString
	 * @return
	 * @throws Exception
	 */
	public static final TagX parseTag(String xmlString) throws Exception{
		// The string is encoded with the charset that TagX declares in its head, so the parser
		// decodes it as written.
		return parseTag(new ByteArrayInputStream(xmlString.getBytes(TagX.getCharSet())));
	}
	
	
	protected static final boolean isSubClass(Class<?> aClass,Class<?> bClass){
		// True when aClass is bClass or a subtype of it, such as ArrayList against List.
		return aClass.equals(bClass) || bClass.isAssignableFrom(aClass);
	}
	
	protected static final boolean isSubClass(Type type,Class<?> bClass) throws ClassNotFoundException{
		// The Type must be a plain Class; a parameterized type fails this cast with
		// ClassCastException.
		return isSubClass((Class<?>)type,bClass);
	}
	
	protected static final boolean isSubClass(Field field,Class<?> bClass) throws ClassNotFoundException{
		return isSubClass(field.getType(), bClass);
	}
	
	private static final void _setField(Class<?> clazz,Field field,Object object,TagX tag,boolean checkRename,OnParserListener parserListener) throws Exception{
		// The field's kind is tried in a fixed order: parser-backed scalar, Class, array, List,
		// Map, then nested object. Only the first match is used.
		field.setAccessible(true);
		TagXParser parser = TagXParser.get(field);
		if(parser != null){
			String nameKey = field.getName();
			// With checkRename set, the parameter is looked up under FieldAnnotation's nameTo
			// whenever that annotation is present.
			if(checkRename){
				FieldAnnotation annotation = field.getAnnotation(FieldAnnotation.class);
				if(annotation != null && annotation.nameTo() != null){
					nameKey = annotation.nameTo();
				}
			}
			String v = tag.getParameterValue(nameKey);
			// A missing parameter leaves the field's current value, such as one set by the
			// constructor, untouched.
			if(v != null) field.set(object, parser.parser(v));
			
		}else if(isSubClass(field,Class.class)){
			// A Class value is the child tag named after the field, as toTag writes it.
			TagX classTag = tag.getChildTag(field.getName());
			if(classTag != null && classTag.getParameterValue("type") != null){
				String className = classTag.getParameterValue("name");
				if(className != null){
					// Loads the class by its full name and throws if the name is unknown; the
					// caller prints the error and skips the field.
					Class<?> fieldClass = Class.forName(className);
					field.set(object, fieldClass);
				}
			}
			
		}else if(field.getType().isArray()){
			ArrayObjectTag arrayObjectTag = new ArrayObjectTag(object, field, tag,parserListener);
			Object[] array = arrayObjectTag.getArray();
			if(array != null){
				field.set(object, array);
				
				// With a listener, the consumed source tag is removed so callListener does not
				// report it as unknown.
				if(parserListener != null) tag.remove(arrayObjectTag.getSource());
			}
			
		}else if(isSubClass(field,List.class)){
			ArrayObjectTag arrayObjectTag = new ArrayObjectTag(object, field, tag,parserListener);
			List<Object> list = arrayObjectTag.getList();
			if(list != null){
				field.set(object, list);
				
				if(parserListener != null) tag.remove(arrayObjectTag.getSource());
			}
			
		}else if(isSubClass(field,Map.class)){
			MapObjectTag mapObjectTag = new MapObjectTag(field, tag,parserListener);
			Map<Object, Object> map = mapObjectTag.get();
			if(map != null){
				field.set(object, map);
				
				if(parserListener != null) tag.remove(mapObjectTag.getSource());
			}
			
		}else{
			try{
				TagX fieldTag = tag.getChildTag(field.getName());
				if(fieldTag != null){
					// Recurses with the field's class; checkNameTo is not passed down, so nested
					// objects are read under plain field names.
					Object o = toObject(fieldTag, ClazzUtil.getClass(field),parserListener);
					if(o != null) field.set(object, o);
					
					if(parserListener != null) tag.remove(fieldTag);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Receives each child tag that no field consumed during toObject.
	 */
	public static interface OnParserListener{
		public void onUnknowTag(OnParserListener listener,Object parent,TagX fieldTag);
	}
}
