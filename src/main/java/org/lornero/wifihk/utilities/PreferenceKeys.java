/*
 * Holds string constants used as preference keys. Each value equals its field name, except for
 * isOnlineMode, whose stored key starts with a capital I.
 */
package org.lornero.wifihk.utilities;

import java.io.Serializable;

public class PreferenceKeys implements Serializable {
	
	private static final long serialVersionUID = -7351654905521909998L;
	public static final String isOnlineMode = "IsOnlineMode";
	public static final String Country = "Country";
	public static final String Language = "Language";
	public static final String LastKnownLocationLatitude = "LastKnownLocationLatitude";
	public static final String LastKnownLocationLongitude = "LastKnownLocationLongitude";
	public static final String LastGetDataDateTime = "LastGetDataDateTime";

}
