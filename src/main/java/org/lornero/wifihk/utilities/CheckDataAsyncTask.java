/*
 * Checks on a background thread whether each of six tables reached through a DBUtil has rows, and
 * returns one yes/no answer on the UI thread through OnCheckDataCompletedListener. The caller
 * passes the DBUtil to execute, and onPostExecute calls the listener that was given to the
 * constructor.
 */
package org.lornero.wifihk.utilities;

import android.os.AsyncTask;

public class CheckDataAsyncTask extends AsyncTask<DBUtil, Object, Boolean>{
	private final static String Tag = "CheckDataAsyncTask";
	private OnCheckDataCompletedListener listener;
	
	public CheckDataAsyncTask(OnCheckDataCompletedListener listener){
		this.listener = listener;
	}

	public interface OnCheckDataCompletedListener {
		public void onCheckDataCompleted(Boolean hasData);
	}
	
	@Override
	protected Boolean doInBackground(DBUtil... params) {
		Boolean hasData = false;
		
		// Any argument count other than one skips every check and reports false.
		if(params.length == 1){
			DBUtil dBUtil = params[0];
			boolean noArea = dBUtil.isAreaTableEmpty();
			boolean noDistrict18 = dBUtil.isDistrict18TableEmpty();
			boolean noDistrict = dBUtil.isDistrictTableEmpty();
			boolean noVenueType = dBUtil.isVenueTypeTableEmpty();
			boolean noServiceProvider = dBUtil.isServiceProviderTableEmpty();
			boolean noHotspot = dBUtil.isHotspotTableEmpty();
			
			Log.d(Tag, "noArea: " + String.valueOf(noArea));
			Log.d(Tag, "noDistrict18: " + String.valueOf(noDistrict18));
			Log.d(Tag, "noDistrict: " + String.valueOf(noDistrict));
			Log.d(Tag, "noVenueType: " + String.valueOf(noVenueType));
			Log.d(Tag, "noServiceProvider: " + String.valueOf(noServiceProvider));
			Log.d(Tag, "noHotspot: " + String.valueOf(noHotspot));
			
			// True only when all six tables are non-empty; a single empty table, for example the
			// hotspot table, makes the answer false.
			hasData = (!noArea && !noDistrict18 && !noDistrict && !noVenueType
					&& !noServiceProvider && !noHotspot) ? true : false;
		}
		
		return hasData;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Boolean hasData) {
		super.onPostExecute(hasData);
		// The listener must be non-null, and it runs on the UI thread after doInBackground has
		// returned.
		listener.onCheckDataCompleted(hasData);
	}
}
