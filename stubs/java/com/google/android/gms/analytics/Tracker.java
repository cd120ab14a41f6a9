// Stand-in for Google Play services analytics: a tracker that keeps the screen name and the hits
// given to it, and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("screenName", screenName);
		hits.add(hit);
	}
}
