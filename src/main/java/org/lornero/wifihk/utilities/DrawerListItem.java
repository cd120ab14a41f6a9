/*
 * Describes one drawer entry that does not change after construction: an item type taken from the
 * four constants below, integer title and icon values, and an isOnlineOnly flag.
 */
package org.lornero.wifihk.utilities;

import java.io.Serializable;

public class DrawerListItem implements Serializable {
	private static final long serialVersionUID = -2289714468433225256L;
	/**
	 * Item type codes run from 0 to 3, and getItemType returns whatever code the constructor was
	 * given.
	 */
	public static final int Wifi = 0;
	public static final int NewsNEvents = 1;
	public static final int UserGuide = 2;
	public static final int Settings = 3;
	private int itemType;
	private int title;
	private int icon;
	private boolean isOnlineOnly = false;
	
	public DrawerListItem(int itemType, int title, int icon, boolean isOnlineOnly){
		this.itemType = itemType;
		this.title = title;
		this.icon = icon;
		this.isOnlineOnly = isOnlineOnly;
	}
	
	public int getItemType(){
		return this.itemType;
	}
	
	public int getTitle(){
		return this.title;
	}
	
	public int getIcon(){
		return this.icon;
	}
	
	public boolean isOnlineOnly(){
		return this.isOnlineOnly;
	}
}
