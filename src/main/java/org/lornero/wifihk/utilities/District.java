/*
 * Serializable record of one district: its id, its names with the suffixes EN, TC and SC, and the
 * id of the District18 it belongs to. GetDataAsyncTask builds these from JSON and uses isEqual to
 * drop duplicates, and a Hotspot can hold one.
 */
package org.lornero.wifihk.utilities;

import java.io.Serializable;

public class District implements Serializable {
	private static final long serialVersionUID = 1000235003767157556L;
	private int id;
	private String districtEN;
	private String districtTC;
	private String districtSC;
	private int district18ID;
	public District(int id, String districtEN, String districtTC, String districtSC, int district18id){
		this.id = id;
		this.districtEN = districtEN;
		this.districtTC = districtTC;
		this.districtSC = districtSC;
		this.district18ID = district18id;
	}
	
	public int getDistrict18ID() {
		return district18ID;
	}
	public void setDistrict18ID(int district18id) {
		this.district18ID = district18id;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDistrictEN() {
		return districtEN;
	}
	public void setDistrictEN(String districten) {
		this.districtEN = districten;
	}
	public String getDistrictTC() {
		return districtTC;
	}
	public void setDistrictTC(String districttc) {
		this.districtTC = districttc;
	}
	public String getDistrictSC() {
		return districtSC;
	}
	public void setDistrictSC(String districtsc) {
		this.districtSC = districtsc;
	}
	
	/**
	 * Compares the id and the three names only; district18ID plays no part. A null argument or a
	 * null name throws inside the try, which is caught and logged, so the method returns false
	 * instead of throwing.
	 */
	public boolean isEqual(District district){
		try {
			if(district.getId() == this.getId()
					&& district.getDistrictEN().contentEquals(this.getDistrictEN())
					&& district.getDistrictTC().contentEquals(this.getDistrictTC())
					&& district.getDistrictSC().contentEquals(this.getDistrictSC())){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
