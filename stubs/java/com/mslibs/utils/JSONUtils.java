/*
 * Replacement for the mslibs JSON helper, written from the app's calls: getMapForJson turns a JSON
 * object string into a map of its top-level keys (JSON null becomes null, nested objects and arrays
 * stay as their org.json values); input that is no JSON object gives null.
 */
package com.mslibs.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {

	public static Map<String, Object> getMapForJson(String json) {
		if (json == null || json.trim().length() == 0)
			return null;
		try {
			JSONObject object = new JSONObject(json);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = object.get(key);
				map.put(key, value == JSONObject.NULL ? null : value);
			}
			return map;
		} catch (JSONException e) {
			return null;
		}
	}
}
