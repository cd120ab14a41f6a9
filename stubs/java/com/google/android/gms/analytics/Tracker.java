// Stand-in for Google Play services analytics: a tracker that takes the screen name and the hits
// given to it, and sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
