/*
 * Builds the portal URLs that EndPoints posts to, each formed once at class load by appending a
 * fixed English-locale path to Server. The wifihk.server property must therefore be set before
 * this class is first touched, or it has no effect.
 */
package org.lornero.wifihk.server;

import java.io.Serializable;

public class API implements Serializable {
	private static final long serialVersionUID = 6802253137262677555L;
	
	// The system property wifihk.server points the app at another portal server.
	public final static String Server = System.getProperty("wifihk.server", "http://www.wi-fi.hk");
	
	public final static String GetHotspots = Server + "/en/Hotspot/GetHotspots";
	public final static String GetHotspotsMeta = Server + "/en/Hotspot/GetHotspotsMeta";
	
	public final static String GetVenueTypes = Server + "/en/Hotspot/GetVenueTypes";
	public final static String GetDistricts = Server + "/en/Hotspot/GetDistricts";
	public final static String GetArea = Server + "/en/Hotspot/GetArea";
	public final static String GetServiceProviders = Server + "/en/Hotspot/GetServiceProviders";
}
