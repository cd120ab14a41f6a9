package org.lornero.wifihk.server;

import java.io.Serializable;

public class API implements Serializable {
	private static final long serialVersionUID = 6802253137262677555L;
	
	public final static String GetHotspots = "http://www.wi-fi.hk/en/Hotspot/GetHotspots";
	public final static String GetHotspotsMeta = "http://www.wi-fi.hk/en/Hotspot/GetHotspotsMeta";
	
	public final static String GetVenueTypes = "http://www.wi-fi.hk/en/Hotspot/GetVenueTypes";
	public final static String GetDistricts = "http://www.wi-fi.hk/en/Hotspot/GetDistricts";
	public final static String GetArea = "http://www.wi-fi.hk/en/Hotspot/GetArea";
	public final static String GetServiceProviders = "http://www.wi-fi.hk/en/Hotspot/GetServiceProviders";
}
