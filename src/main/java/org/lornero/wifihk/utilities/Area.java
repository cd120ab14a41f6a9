/*
 * Serializable value holder for one area: an integer id plus a name in each of three variants with
 * the suffixes EN, TC and SC, all set by the constructor and each changeable by its setter.
 */
package org.lornero.wifihk.utilities;

import java.io.Serializable;

public class Area implements Serializable {
	private static final long serialVersionUID = -8078131952714730290L;
	/**
	 * GetDataAsyncTask passes this id to EndPoints.getDistricts to fetch the district JSON for
	 * this area.
	 */
	private int id;
	private String areaEN;
	private String areaTC;
	private String areaSC;
	
	public Area(int id, String areaEN, String areaTC, String areaSC) {
		this.id = id;
		this.areaEN = areaEN;
		this.areaTC = areaTC;
		this.areaSC = areaSC;
	}
	public int getId(){
		return id;
	}
	public void setId(int id){
		this.id = id;
	}
	public String getAreaEN() {
		return areaEN;
	}

	public void setAreaEN(String areaEN) {
		this.areaEN = areaEN;
	}

	public String getAreaTC() {
		return areaTC;
	}

	public void setAreaTC(String areaTC) {
		this.areaTC = areaTC;
	}

	public String getAreaSC() {
		return areaSC;
	}

	public void setAreaSC(String areaSC) {
		this.areaSC = areaSC;
	}
	
}
