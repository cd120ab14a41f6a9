/*
 * A serializable data holder for one venue type, made of a code and names in EN, TC and SC. The
 * constructor sets all four values, and each one can be replaced through its setter.
 */
package org.lornero.wifihk.utilities;

import java.io.Serializable;

/**
 * The venue type class
 * 
 */
public class VenueType implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -3392202045735707576L;
	private String venueTypeCode;
	private String venueTypeNameEN;
	private String venueTypeNameTC;
	private String venueTypeNameSC;

	/** Constructor */
	public VenueType(String venueTypeCode, String venueTypeNameEN,
			String venueTypeNameTC, String venueTypeNameSC) {
		this.venueTypeCode = venueTypeCode;
		this.venueTypeNameEN = venueTypeNameEN;
		this.venueTypeNameTC = venueTypeNameTC;
		this.venueTypeNameSC = venueTypeNameSC;
	}
	
	/* Basic info getters and setters */
	public String getVenueTypeCode() {
		return venueTypeCode;
	}
	public void setVenueTypeCode(String venueTypeCode) {
		this.venueTypeCode = venueTypeCode;
	}
	public String getVenueTypeNameEN() {
		return venueTypeNameEN;
	}
	public void setVenueTypeNameEN(String venueTypeNameEN) {
		this.venueTypeNameEN = venueTypeNameEN;
	}
	public String getVenueTypeNameTC() {
		return venueTypeNameTC;
	}
	public void setVenueTypeNameTC(String venueTypeNameTC) {
		this.venueTypeNameTC = venueTypeNameTC;
	}
	public String getVenueTypeNameSC() {
		return venueTypeNameSC;
	}
	public void setVenueTypeNameSC(String venueTypeNameSC) {
		this.venueTypeNameSC = venueTypeNameSC;
	}
	
	
}
