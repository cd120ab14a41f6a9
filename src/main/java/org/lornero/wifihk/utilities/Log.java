package org.lornero.wifihk.utilities;

import org.lornero.wifihk.BuildConfig;

/**
 * Debug logging, written only in debug builds.
 */
public class Log {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}
}
