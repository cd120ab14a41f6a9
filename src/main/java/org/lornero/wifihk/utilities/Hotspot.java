/*
 * Serializable record of one hotspot. It holds location names and addresses in three variants,
 * coordinates, service details, the codes of its service provider, district and venue type, and
 * the resolved objects for those codes when they have been set. The constructor fills only the two
 * ids and the names. Coordinates and addresses are set together through setHotspotLatLng and
 * setHotspotAddress, each other field has its own setter, and unset fields stay null, zero or
 * false. The venue type can be resolved from its code through DBUtil, and the list adapter formats
 * the distance field for display.
 */
package org.lornero.wifihk.utilities;

import java.io.Serializable;

public class Hotspot implements Serializable {
	
	private static final long serialVersionUID = 5270897404971396902L;
	private String hotspotID;
	private String locationID;
	private String locationNameEN;
	private String locationNameTC;
	private String locationNameSC;
	private double latitude;
	private double longitude;
	private String addressEN;
	private String addressTC;
	private String addressSC;
	/**
	 * freePeriodMinute, numberOfAP and sessionLimitPerDay stay 0 unless their setters are called.
	 */
	private int freePeriodMinute;
	private int numberOfAP;
	private int sessionLimitPerDay;
	private String frequencyBandSupported;
	private String SSID;
	private String status;
	private boolean isEnabled;
	private String supportHotline;
	/**
	 * These three fields are plain string codes. The matching objects below are stored separately,
	 * and the only one derived from its code is venueType, through getVenueType(DBUtil).
	 */
	private String serviceProviderCode;
	private String districtID;
	private String venueTypeCode;
	/**
	 * These stay null until a setter runs; venueType can also be filled by getVenueType(DBUtil).
	 */
	private ServiceProvider serviceProvider;
	private District district;
	private VenueType venueType;
	
	/**
	 * HotspotListAdatper shows this value only when it is above 0, so the default 0 means no
	 * distance is displayed. The adapter treats values below 1000 as metres and larger ones as
	 * kilometres.
	 */
	private int distance = 0;
	
	public Hotspot(String hotspotid, String locationid, 
			String locationnameen, String locationnametc, String locationnamesc){
		this.hotspotID = hotspotid;
		this.locationID = locationid;
		this.locationNameEN = locationnameen;
		this.locationNameTC = locationnametc;
		this.locationNameSC = locationnamesc;
	}
	
	/**
	 * Sets both coordinates together; without this call or the single setters, both stay 0.0.
	 */
	public void setHotspotLatLng(double lat, double lng){
		this.latitude = lat;
		this.longitude = lng;
	}
	
	public void setHotspotAddress(String addressen, String addresstc, String addresssc){
		this.addressEN = addressen;
		this.addressTC = addresstc;
		this.addressSC = addresssc;
	}
	
	public String getHotspotID() {
		return hotspotID;
	}

	public void setHotspotID(String hotspotID) {
		this.hotspotID = hotspotID;
	}

	public String getLocationID() {
		return locationID;
	}

	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}

	public String getLocationNameEN() {
		return locationNameEN;
	}

	public void setLocationNameEN(String locationNameEN) {
		this.locationNameEN = locationNameEN;
	}

	public String getLocationNameTC() {
		return locationNameTC;
	}

	public void setLocationNameTC(String locationNameTC) {
		this.locationNameTC = locationNameTC;
	}

	public String getLocationNameSC() {
		return locationNameSC;
	}

	public void setLocationNameSC(String locationNameSC) {
		this.locationNameSC = locationNameSC;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddressEN() {
		return addressEN;
	}

	public void setAddressEN(String addressEN) {
		this.addressEN = addressEN;
	}

	public String getAddressTC() {
		return addressTC;
	}

	public void setAddressTC(String addressTC) {
		this.addressTC = addressTC;
	}

	public String getAddressSC() {
		return addressSC;
	}

	public void setAddressSC(String addressSC) {
		this.addressSC = addressSC;
	}

	public int getFreePeriodMinute() {
		return freePeriodMinute;
	}

	public void setFreePeriodMinute(int freePeriodMinute) {
		this.freePeriodMinute = freePeriodMinute;
	}

	public int getNumberOfAP() {
		return numberOfAP;
	}

	public void setNumberOfAP(int numberOfAP) {
		this.numberOfAP = numberOfAP;
	}

	public int getSessionLimitPerDay() {
		return sessionLimitPerDay;
	}

	public void setSessionLimitPerDay(int sessionLimitPerDay) {
		this.sessionLimitPerDay = sessionLimitPerDay;
	}

	public String getFrequencyBandSupported() {
		return frequencyBandSupported;
	}

	public void setFrequencyBandSupported(String frequencyBandSupported) {
		this.frequencyBandSupported = frequencyBandSupported;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String sSID) {
		SSID = sSID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public String getSupportHotline() {
		return supportHotline;
	}

	public void setSupportHotline(String supportHotline) {
		this.supportHotline = supportHotline;
	}

	public String getServiceProviderCode() {
		return serviceProviderCode;
	}

	public void setServiceProviderCode(String serviceProviderCode) {
		this.serviceProviderCode = serviceProviderCode;
	}

	public String getDistrictID() {
		return districtID;
	}

	public void setDistrictID(String districtID) {
		this.districtID = districtID;
	}

	public String getVenueTypeCode() {
		return venueTypeCode;
	}

	public void setVenueTypeCode(String venueTypeCode) {
		this.venueTypeCode = venueTypeCode;
	}

	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}

	public void setServiceProvider(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	public District getDistrict() {
		return district;
	}

	public void setDistrict(District district) {
		this.district = district;
	}

	/**
	 * Returns only the cached object, which is null unless setVenueType or getVenueType(DBUtil)
	 * ran first. HotspotListAdatper uses this form, so it depends on one of those calls having
	 * run.
	 */
	public VenueType getVenueType() {
		return venueType;
	}
	
	/**
	 * Looks up venueTypeCode through DBUtil, stores the result in the cached field and returns it.
	 * If the lookup throws, the cached value from before is kept and returned.
	 */
	public VenueType getVenueType(DBUtil dBUtil) {
		try {
			this.venueType = dBUtil.getVenueTypeById(this.venueTypeCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return venueType;
	}

	public void setVenueType(VenueType venueType) {
		this.venueType = venueType;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

}
