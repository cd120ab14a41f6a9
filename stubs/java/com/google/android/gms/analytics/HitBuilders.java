// Stand-in for Google Play services analytics: builds a screen-view hit, which the stand-in
// tracker does not send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public AppViewBuilder setNewSession() {
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}
