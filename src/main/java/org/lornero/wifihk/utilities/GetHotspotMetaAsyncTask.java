/*
 * Fetches the hotspots' last-update time from EndPoints.GetHotspotsLastUpdate on a background
 * thread and delivers it on the UI thread to the GetHotspotMetaCompletedListener given to the
 * constructor.
 */
package org.lornero.wifihk.utilities;

import android.os.AsyncTask;

import java.util.Date;

import org.lornero.wifihk.server.EndPoints;

public class GetHotspotMetaAsyncTask extends AsyncTask<Object, Object, Date> {

	private GetHotspotMetaCompletedListener mListener;
	private static final String Tag = "GetHotspotMetaAsyncTask";

	public interface GetHotspotMetaCompletedListener {
		public void onGetHotspotMetaCompleted(Date lastUpdateDateTime);
	}

	public GetHotspotMetaAsyncTask(GetHotspotMetaCompletedListener listener) {
		this.mListener = listener;
	}

	@Override
	protected Date doInBackground(Object... params) {
		Date lastUpdateDateTime = null;
		try {
			// Any failure is logged and leaves the result null, so the listener must accept a null
			// Date.
			lastUpdateDateTime = EndPoints.GetHotspotsLastUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastUpdateDateTime;
	}

	@Override
	protected void onPostExecute(Date lastUpdateDateTime) {
		super.onPostExecute(lastUpdateDateTime);
		this.mListener.onGetHotspotMetaCompleted(lastUpdateDateTime);
	}

}
