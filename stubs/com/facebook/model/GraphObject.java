// Stand-in for GraphObject of the Facebook SDK 3.x: a Graph API object over its JSON.
package com.facebook.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GraphObject {

	private final JSONObject mJson;

	public GraphObject(JSONObject json) {
		mJson = json;
	}

	public final JSONObject getInnerJSONObject() {
		return mJson;
	}

	public final Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = mJson.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, mJson.opt(key));
		}
		return map;
	}

	@Override
	public String toString() {
		return mJson.toString();
	}
}
