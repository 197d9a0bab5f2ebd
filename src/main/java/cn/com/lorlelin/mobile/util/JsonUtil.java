/*
 * Two static converters that never return null and copy only references, not the JSON values
 * themselves.
 */
package cn.com.lorlelin.mobile.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSONArray to List. A null array gives an empty list that the caller may add to.
 */
public class JsonUtil {

	/**
	 * Elements that are not objects are left out.
	 */
	public static List<JSONObject> toJsonObjectList(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

	public static List<String> parseStringList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				// Every element is kept: optString gives a number as its text and a JSON null as
				// "null".
				list.add(array.optString(i));
			}
		}
		return list;
	}
}
