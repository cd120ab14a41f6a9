/*
 * Runs off the UI thread to load every hotspot through DBUtil, give each one its distance in
 * metres from a single supplied LatLng, and write the list back with addHotspots. The boolean save
 * result is then handed to the listener on the UI thread. When no usable location is given, each
 * distance is set to 0.
 */
package org.lornero.wifihk.utilities;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

/**
 * The async task will update all the hotspots records in the database
 * with their distance to the given location
 * 
 */
public class UpdateHotspotsDistanceAsyncTask extends AsyncTask<LatLng, Object, Boolean> {

	@SuppressWarnings("unused")
	private static final String Tag = "UpdateHotspotsDistanceAsyncTask";

	private Context mContext;
	private OnUpdateHotspotsDistanceCompletedListener mListener;

	public interface OnUpdateHotspotsDistanceCompletedListener {
		void onUpdateHotspotsDistanceCompleted(boolean isUpdated);
	}

	public UpdateHotspotsDistanceAsyncTask(Context context,
			OnUpdateHotspotsDistanceCompletedListener listener) {
		mListener = listener;
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(LatLng... location) {
		DBUtil dbUtil = new DBUtil(mContext);
		Boolean isUpdated = false;

		try {
	        ArrayList<Hotspot> hotspots = dbUtil.getHotspots();
	        ArrayList<Hotspot> updatedHotspots = new ArrayList<Hotspot>();
	        //check if latlng is valid
	        boolean hasLatLng = false;
	        LatLng latlng = null;
	        // A location is used only when exactly one non-null LatLng is passed. Passing none or
	        // several leaves hasLatLng false, so every distance is reset to 0.
	        if (location.length == 1 && location[0]!=null ) {
	        	latlng = location[0];
	        	// A zero latitude or a zero longitude is treated as no fix. For example, (22.3, 0)
	        	// counts as missing.
	        	if (latlng.latitude != 0 && latlng.longitude != 0) {
	        		hasLatLng = true;
	        	}
	        }
	        
	        for(int i=0; i<hotspots.size(); i++){
	        	Hotspot hotspot = hotspots.get(i);
	        	//update distance if exist latlng
	        	if (hasLatLng) {
	        		try {
	        			// computeDistanceBetween returns metres as a double, and the cast
	        			// truncates it, so 152.9 m is stored as 152.
	        			hotspot.setDistance((int)SphericalUtil.computeDistanceBetween(latlng, new LatLng(hotspot.getLatitude(), hotspot.getLongitude())));
	        		} catch (Exception ex) {
	        			ex.printStackTrace();
	        			hotspot.setDistance(0);
	        		}
	        	} else {
	        		hotspot.setDistance(0);
	        	}
	        	updatedHotspots.add(hotspot);
	        }
	        
	        //save to db
	        if (updatedHotspots.size() > 0) {
	        	isUpdated = dbUtil.addHotspots(updatedHotspots);
	        }

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isUpdated;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(Boolean isUpdated) {
		super.onPostExecute(isUpdated);

		// This is called on the UI thread after doInBackground returns. A null listener would
		// throw NullPointerException here.
		mListener.onUpdateHotspotsDistanceCompleted(isUpdated);
	}

}
