/*
 * Serializable record of one District18 entry: its id, its names with the suffixes EN, TC and SC,
 * and the id of the Area it lies in. GetDataAsyncTask parses these from each area's district JSON
 * and uses isEqual to keep one copy of each entry.
 */
package org.lornero.wifihk.utilities;

import java.io.Serializable;

public class District18 implements Serializable{
	private static final long serialVersionUID = 3533845832678092042L;
	private int id;
	private String district18EN;
	private String district18TC;
	private String district18SC;
	private int areaID;

	public District18(int id, String district18EN, String district18TC, String district18SC, int areaID){
		this.areaID = areaID;
		this.id = id;
		this.district18EN = district18EN;
		this.district18TC = district18TC;
		this.district18SC = district18SC;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDistrict18EN() {
		return district18EN;
	}
	public void setDistrict18EN(String district18en) {
		this.district18EN = district18en;
	}
	public String getDistrict18TC() {
		return district18TC;
	}
	public void setDistrict18TC(String district18tc) {
		this.district18TC = district18tc;
	}
	public String getDistrict18SC() {
		return district18SC;
	}
	public void setDistrict18SC(String district18sc) {
		this.district18SC = district18sc;
	}
	public int getAreaID() {
		return areaID;
	}
	public void setAreaID(int areaID) {
		this.areaID = areaID;
	}
	
	/**
	 * Compares the id and the three names only, so two entries that differ just in areaID count as
	 * equal. A null argument or a null name ends in a caught exception and a false result.
	 */
	public boolean isEqual(District18 district18){
		try {
			if(district18.getId() == this.getId()
					&& district18.getDistrict18EN().contentEquals(this.getDistrict18EN())
					&& district18.getDistrict18TC().contentEquals(this.getDistrict18TC())
					&& district18.getDistrict18SC().contentEquals(this.getDistrict18SC())){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
