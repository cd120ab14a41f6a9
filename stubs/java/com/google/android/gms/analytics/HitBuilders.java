// Stand-in for Google Play services analytics: builds a screen-view hit as a map of parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {
		private final Map<String, String> params = new HashMap<String, String>();

		public AppViewBuilder setNewSession() {
			params.put("sessionControl", "start");
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}
}
