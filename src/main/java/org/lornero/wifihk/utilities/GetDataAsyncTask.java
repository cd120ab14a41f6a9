/*
 * Downloads reference data and nearby hotspots through EndPoints on a background thread, then
 * stores them through DBUtil while a progress dialog is shown. onPreExecute opens the dialog,
 * doInBackground does every network fetch before any database write, and onPostExecute closes the
 * dialog and calls OnGetDataCompletedListener. The district JSON for each area is parsed twice,
 * once into District18 objects and once into District objects, and both lists collect entries
 * across all areas. The listener receives no success flag, so it is called the same way after a
 * failed download.
 */
package org.lornero.wifihk.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lornero.wifihk.R;
import org.lornero.wifihk.server.EndPoints;

public class GetDataAsyncTask extends
		AsyncTask<Object, Object, Object> {

	private final static String Tag = "GetDataAsyncTask";
	private Context context;
	private ProgressDialog pd;
	private OnGetDataCompletedListener listener;
	
	public GetDataAsyncTask(Context context, OnGetDataCompletedListener listener){
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		DBUtil dBUtil=null;
		double lat=0;
		double lng=0;
		ArrayList<Area> areas=null;
		ArrayList<District18> district18s=null;
		JSONArray districtObjects=null;
		ArrayList<District> districts=null;
		ArrayList<VenueType> venueTypes=null;
		ArrayList<ServiceProvider> serviceProviders=null;
		ArrayList<Hotspot> hotspots=null;
		
		// Expects exactly three arguments in this order: the DBUtil, then latitude and longitude
		// as Double. Any other count does nothing, and an argument of the wrong type fails its
		// cast before the try is reached.
		if(params.length == 3){
			dBUtil = (DBUtil) params[0];
			lat = (Double) params[1];
			lng = (Double) params[2];
			
			// An exception from any fetch jumps to the catch before the first add call, so nothing
			// is written. An exception during the adds leaves the tables that were already added
			// in place.
			try {
					//get areas
					areas = EndPoints.getAreas();
					// The same district18s and districts lists are passed back in on each pass, so
					// they collect entries across all areas instead of per area.
					for(int i=0; i<areas.size(); i++){
						Area area = areas.get(i);
						
						//get districts
						districtObjects = EndPoints.getDistricts(area.getId());
						
						//convert JSONArray to ArrayList<District18>
						district18s = JSONArrayToDistrict18(districtObjects, district18s);
						
						//convert JSONArray to ArrayList<District>
						districts = JSONArrayToDistrict(districtObjects, districts);
					}
					
					//get venue types
					venueTypes = EndPoints.getVenueTypes();
					
					//get service providers
					serviceProviders = EndPoints.getServiceProviders();
					
					//get locations
					hotspots = EndPoints.getHotspots(context, lat, lng);
					
					//add areas
					if(areas != null && !areas.isEmpty())
						dBUtil.addAreas(areas);
					
					//add district18
					if(district18s != null && !district18s.isEmpty())
						dBUtil.addDistrict18(district18s);
					
					//add district
					if(districts != null && !districts.isEmpty())
						dBUtil.addDistrict(districts);
					
					//add venue types
					if(venueTypes != null && !venueTypes.isEmpty())
						dBUtil.addVenueTypes(venueTypes);
					
					//add service providers
					if(serviceProviders != null && !serviceProviders.isEmpty())
						dBUtil.addServiceProviders(serviceProviders);
					
					//add hotspots
					if(hotspots != null && !hotspots.isEmpty())
						dBUtil.addHotspots(hotspots);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private ArrayList<District18> JSONArrayToDistrict18(JSONArray district18Objects, ArrayList<District18> district18) {
		// The first call receives null and creates the list; later calls add to the list passed in
		// and return it.
		if(district18 == null) district18 = new ArrayList<District18>();
		try {
			for(int i=0; i<district18Objects.length(); i++){
				JSONObject district18Object = district18Objects.getJSONObject(i);
				District18 district18new = new District18(district18Object.getInt("District18ID"),
						district18Object.getString("District18EN"),
						district18Object.getString("District18TC"),
						district18Object.getString("District18SC"),
						district18Object.getInt("AreaID"));
				// A linear scan with isEqual keeps duplicates out. For example, if two areas both
				// return District18ID 5 with the same three names, only the first copy is kept. A
				// missing key stops the loop in the catch, and the entries added so far are kept.
				boolean isNewDistrict18 = true;
				for(int j=0; j<district18.size(); j++){
					if(district18.get(j).isEqual(district18new))
						isNewDistrict18 = false;
				}
				if(isNewDistrict18)
					district18.add(district18new);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return district18;
	}
	
	private ArrayList<District> JSONArrayToDistrict(JSONArray districtObjects, ArrayList<District> districts) {
		if(districts == null) districts = new ArrayList<District>();
		try {
			for(int i=0; i<districtObjects.length(); i++){
				JSONObject districtObject = districtObjects.getJSONObject(i);
				// The district's own id comes from the key "id", while the District18 parse of the
				// same array reads "District18ID".
				District districtNew = new District(districtObject.getInt("id"),
						districtObject.getString("DistrictEN"),
						districtObject.getString("DistrictTC"),
						districtObject.getString("DistrictSC"),
						districtObject.getInt("District18ID"));
				boolean isNewDistrict = true;
				for(int j=0; j<districts.size(); j++){
					if(districts.get(j).isEqual(districtNew))
						isNewDistrict = false;
				}
				if(isNewDistrict)
					districts.add(districtNew);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return districts;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// If show fails, pd stays null, and the dismiss call in onPostExecute then throws into
			// its own catch.
			pd = ProgressDialog.show(context, context.getString(R.string.dialog_download_title)
					, context.getString(R.string.dialog_download_message));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The listener is still called when the dismiss failed, because each step has its own
			// try.
			listener.onGetDataCompleted();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnGetDataCompletedListener{
		public void onGetDataCompleted();
	}
}
