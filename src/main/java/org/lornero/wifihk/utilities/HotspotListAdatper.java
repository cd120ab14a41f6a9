/*
 * Turns a list of Hotspot objects into list rows that show a title, a venue type name and a
 * distance. The locale given to the constructor chooses which name variant is shown, and the
 * location given to it decides whether any distance appears. Rows are inflated from the layout
 * resource only when no recycled view is passed in.
 */
package org.lornero.wifihk.utilities;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.lornero.wifihk.R;

public class HotspotListAdatper extends ArrayAdapter<Hotspot> {
	private final static String Tag = "HotspotListAdatper";
	private Context context;
	private int resource;
	private Locale currentLocale;
	private Location currentLocation;
	private LayoutInflater inflater;
	
	public HotspotListAdatper(Context context, int resource,
			ArrayList<Hotspot> hotspots, Locale currentLocale, Location currentLocation) {
		super(context, resource, hotspots);
		this.context = context;
		this.resource = resource;
		this.currentLocale = currentLocale;
		this.currentLocation = currentLocation;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(resource, parent, false);
		}
		
		try {
			TextView txt_location_distance = (TextView) row
					.findViewById(R.id.txt_location_distance);
			TextView txt_location_title = (TextView) row
					.findViewById(R.id.txt_location_title);
			TextView txt_location_venue_type = (TextView) row
					.findViewById(R.id.txt_location_venue_type);
			
			
			Hotspot hotspot = getItem(position);
			VenueType venueType = hotspot.getVenueType();
			// The locale must match exactly. TRADITIONAL_CHINESE (zh_TW) shows TC names,
			// SIMPLIFIED_CHINESE (zh_CN) shows SC names, and anything else, including a bare zh,
			// shows EN names. The hotspot's venue type must already be set; if it is null, the
			// access throws into the catch after the title has been written.
			if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
				txt_location_title.setText(hotspot.getLocationNameTC());
				txt_location_venue_type.setText(venueType.getVenueTypeNameTC());
			} else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
				txt_location_title.setText(hotspot.getLocationNameSC());
				txt_location_venue_type.setText(venueType.getVenueTypeNameSC());
			} else {
				txt_location_title.setText(hotspot.getLocationNameEN());
				txt_location_venue_type.setText(venueType.getVenueTypeNameEN());
			}

			Log.d(Tag, "distance: " + hotspot.getDistance());
			// A distance appears only when there is a location whose latitude and longitude are
			// both positive and the hotspot's distance is positive. Otherwise the text is cleared,
			// so a recycled row shows no distance.
			if(currentLocation != null 
					&& currentLocation.getLatitude() > 0 
					&& currentLocation.getLongitude() > 0 
					&& hotspot.getDistance() > 0){
				int distance_in_m = hotspot.getDistance();
				if(distance_in_m < 1000){
					txt_location_distance.setText(context.getString(R.string.location_distance_m, distance_in_m));
				}else{
					// Example: 1234 becomes 1.234, which the #.# pattern prints as 1.2; 2000
					// prints as 2 because the pattern drops a trailing zero.
					float distance_in_km = (float)distance_in_m/1000;
					DecimalFormat decimalFormat = new DecimalFormat("#.#");
					txt_location_distance.setText(context.getString(R.string.location_distance_km, decimalFormat.format(distance_in_km)));
				}
			}else{
				txt_location_distance.setText("");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return row;
	}
}
