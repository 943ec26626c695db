package com.elrotix.oauths.util;

import com.elrotix.util.fields.FieldUtil;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

public class UrlUtil {

	/**
	 * Appends each non-null field of obj as name=value. Values are URL-encoded as UTF-8, and fields
	 * that throw on read are skipped. Example: "/api" with id=5, name=null, page=2 gives
	 * "/api?id=5&page=2"; a url that already has a query gets the pairs after an "&".
	 */
	public static final String toHttpGetUrl(String url,Object obj)
	{
		StringBuffer sb = new StringBuffer(url);
		if(!url.endsWith("?"))
			sb.append(url.contains("?") ? "&" : "?");
		
		boolean head = true;
		List<Field> fields = FieldUtil.getFields(obj);
		for(Field f:fields)
		{
			try
			{
				Object value = f.get(obj);
				if(value!=null)
				{
					// head keeps the first pair from getting a leading "&".
					if(head)
					{
						head=false;
					}
					else
					{
						sb.append("&");
					}
					sb.append(f.getName()).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		
		return sb.toString();
	}
}
