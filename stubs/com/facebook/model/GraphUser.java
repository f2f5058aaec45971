// Stand-in for GraphUser of the Facebook SDK 3.x: a Graph API user.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getLink() {
		return getInnerJSONObject().optString("link", null);
	}
}
