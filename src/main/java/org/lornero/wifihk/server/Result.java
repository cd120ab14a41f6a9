/*
 * Holds the JSON member names used to read portal replies: the top-level Result array and Meta
 * object, and the fields inside area, district, venue type, service provider and hotspot rows.
 * Names ending in EN, TC and SC mark the same text in three language variants, each read as a
 * separate string.
 */
package org.lornero.wifihk.server;

import java.io.Serializable;

public class Result implements Serializable {
	private static final long serialVersionUID = -6173921358043561416L;
	
	/**
	 * Top-level member holding the array of rows in every list reply.
	 */
	public final static String Result = "Result";
	/**
	 * Top-level object carrying LastTableUpdate, read by GetHotspotsLastUpdate and getHotspots.
	 */
	public final static String Meta = "Meta";
	/**
	 * Area row id; getAreas drops rows where it is 0 or below.
	 */
	public final static String id = "id";
	
	public final static String AreaEN = "AreaEN";
	public final static String AreaTC = "AreaTC";
	public final static String AreaSC = "AreaSC";
	
	/**
	 * Hotspot row fields read by getHotspots; Latitude and Longitude are read as doubles, and
	 * FreePeriodMinute, NumberOfAP and SessionLimitPerDay as ints.
	 */
	public final static String FreePeriodMinute = "FreePeriodMinute";
	public final static String FrequencyBandSupported = "FrequencyBandSupported";
	public final static String HotspotID = "HotspotID";
	public final static String LocationID = "LocationID";
	public final static String LocationNameEN = "LocationNameEN";
	public final static String LocationNameTC = "LocationNameTC";
	public final static String LocationNameSC = "LocationNameSC";
	public final static String AddressEN = "AddressEN";
	public final static String AddressTC = "AddressTC";
	public final static String AddressSC = "AddressSC";
	public final static String NumberOfAP = "NumberOfAP";
	public final static String SessionLimitPerDay = "SessionLimitPerDay";
	public final static String SSID = "SSID";
	public final static String Status = "Status";
	public final static String Latitude = "Latitude";
	public final static String Longitude = "Longitude";
	public final static String SupportHotline = "SupportHotline";
	public final static String IsEnabled = "IsEnabled";

	/**
	 * Service provider contact fields, all read as strings and all required for a provider to be
	 * kept.
	 */
	public final static String EnquiryHotline = "EnquiryHotline";
	public final static String Email = "Email";
	public final static String Website = "Website";
	
	public final static String VenueTypeCode = "VenueTypeCode";
	public final static String VenueTypeNameEN = "VenueTypeNameEN";
	public final static String VenueTypeNameTC = "VenueTypeNameTC";
	public final static String VenueTypeNameSC = "VenueTypeNameSC";
	
	public final static String District18ID = "District18ID";
	public final static String District18EN = "District18EN";
	public final static String District18TC = "District18TC";
	public final static String District18SC = "District18SC";
	
	public final static String DistrictID = "DistrictID";
	public final static String DistrictEN = "DistrictEN";
	public final static String DistrictTC = "DistrictTC";
	public final static String DistrictSC = "DistrictSC";
	
	public final static String AreaID = "AreaID";
	
	public final static String ServiceProviderCode = "ServiceProviderCode";
	public final static String ServiceProviderNameEN = "ServiceProviderNameEN";
	public final static String ServiceProviderNameTC = "ServiceProviderNameTC";
	public final static String ServiceProviderNameSC = "ServiceProviderNameSC";	
	public final static String LogoImageFileName = "LogoImageFileName";
	
	public final static String NumberOfHotspots = "NumberOfHotspots";
	/**
	 * Parsed to a Date by GetHotspotsLastUpdate and stored as the raw string in preferences by
	 * getHotspots.
	 */
	public final static String LastTableUpdate = "LastTableUpdate";

	public final static String Active = "Active";
	public final static String Inactive = "Inactive";
	public final static String LastUpdateDate = "LastUpdateDate";
	public final static String LastUpdateBy = "LastUpdateBy";
	public final static String CreateDate = "CreateDate";
	public final static String CreateBy = "CreateBy";
	
	/**
	 * Names of the nested objects inside each hotspot row; getHotspots keeps only
	 * ServiceProviderCode, DistrictID and VenueTypeCode from them.
	 */
	public final static String ServiceProvider = "ServiceProvider";
	public final static String VenueType = "VenueType";
	public final static String District = "District";
}
