/*
 * A serializable data holder for one service provider: its code and names in EN, TC and SC, plus
 * contact details, a logo image path and an enabled flag. The constructor fills the code and the
 * three names. The hotline, email and website are set together through
 * setServiceProviderContactInfo or one by one through setters. The logo path and the enabled flag
 * are set only through their setters.
 */
package org.lornero.wifihk.utilities;

import java.io.Serializable;

/**
 * The service provider class
 *
 */
public class ServiceProvider implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -2548333449497802961L;
	private String serviceProviderCode;		
	private String serviceProviderNameEN;
	private String serviceProviderNameTC;
	private String serviceProviderNameSC;
	private String email;			
	private String enquiryHotline;			
	private String website;				
	/**
	 * No constructor sets this field, so it stays null until setLogoImagePath is called.
	 */
	private String logoImagePath;
	/**
	 * This flag defaults to false, so a newly constructed provider counts as disabled until
	 * setEnabled(true) is called.
	 */
	private boolean isEnabled;	
	
	/** Constructor */
	public ServiceProvider(String serviceProviderCode, String serviceProviderNameEN,
			String serviceProviderNameTC, String serviceProviderNameSC) {	
		this.serviceProviderCode = serviceProviderCode;
		this.serviceProviderNameEN = serviceProviderNameEN;
		this.serviceProviderNameTC = serviceProviderNameTC;
		this.serviceProviderNameSC = serviceProviderNameSC;
	}	
	
	/**
	 * The parameter order (hotline, email, website) differs from the field order. Because all
	 * three are Strings, swapped arguments still compile and silently land in the wrong fields.
	 */
	public void setServiceProviderContactInfo(String enquiryHotline, String email, String website) {	
		this.enquiryHotline = enquiryHotline;	
		this.email = email;	
		this.website = website;	
	}	

	/* Basic info getters and setters */
	public String getServiceProviderCode() {
		return serviceProviderCode;
	}
	public void setServiceProviderCode(String serviceProviderCode) {
		this.serviceProviderCode = serviceProviderCode;
	}
	public String getServiceProviderNameEN() {
		return serviceProviderNameEN;
	}
	public void setServiceProviderNameEN(String serviceProviderNameEN) {
		this.serviceProviderNameEN = serviceProviderNameEN;
	}
	public String getServiceProviderNameTC() {
		return serviceProviderNameTC;
	}
	public void setServiceProviderNameTC(String serviceProviderNameTC) {
		this.serviceProviderNameTC = serviceProviderNameTC;
	}
	public String getServiceProviderNameSC() {
		return serviceProviderNameSC;
	}
	public void setServiceProviderNameSC(String serviceProviderNameSC) {
		this.serviceProviderNameSC = serviceProviderNameSC;
	}
	public String getEnquiryHotline() {
		return enquiryHotline;
	}
	public void setEnquiryHotline(String enquiryHotline) {
		this.enquiryHotline = enquiryHotline;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getLogoImagePath() {
		return logoImagePath;
	}
	public void setLogoImagePath(String logoImagePath) {
		this.logoImagePath = logoImagePath;
	}
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}


}
