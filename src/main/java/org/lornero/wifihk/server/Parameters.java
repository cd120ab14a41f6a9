/*
 * Holds form field names for POST bodies; in EndPoints only AreaId is sent, with the district
 * request.
 */
package org.lornero.wifihk.server;

import java.io.Serializable;

public class Parameters implements Serializable {
	private static final long serialVersionUID = 8538352127943443682L;
	
	public final static String Provider = "Provider";
	public final static String AreaId = "AreaID";
	public final static String DistrictID = "DistrictID";
	public final static String VenueType = "VenueType";
}
