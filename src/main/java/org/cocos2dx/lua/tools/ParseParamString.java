/*
 * Splits a key-value parameter string into a Hashtable.
 */
package org.cocos2dx.lua.tools;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class ParseParamString {
	//把"key=value"以separator分隔的字符串解析成表；空字符串返回null，没有"="的项跳过
	public static Hashtable<String, String> parse(String str, String separator) {
		if (str == null || str.isEmpty())
			return null;
		Hashtable<String, String> table = new Hashtable<String, String>();
		// Pattern.quote makes separators such as "|" split literally.
		for (String item : str.split(Pattern.quote(separator))) {
			int index = item.indexOf('=');
			// index > 0 also skips items that start with '=': "a=1&b&=2&c=" split on "&" gives a=1
			// and c with an empty value.
			if (index > 0) {
				table.put(item.substring(0, index), item.substring(index + 1));
			}
		}
		return table;
	}
}
