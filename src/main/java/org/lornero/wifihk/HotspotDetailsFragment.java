/*
 * Shows one hotspot's location name, address, venue type and SSID in the language of the app's
 * current locale. onCreate reads the hotspot ID from the fragment arguments, creates a DBUtil and
 * sends an analytics screen hit. onCreateView inflates the layout, binds the text views and starts
 * a background lookup of that ID. The lookup runs on a worker thread and its result is written
 * into the views on the UI thread, so the views must be bound before the task finishes, which the
 * order in onCreateView ensures.
 */
package org.lornero.wifihk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import org.lornero.wifihk.utilities.DBUtil;
import org.lornero.wifihk.utilities.Hotspot;

public class HotspotDetailsFragment extends Fragment {

	// Tag
	private static final String Tag = "HotspotDetailsFragment";

	/**
	 * Key under which callers must put the hotspot ID in the arguments Bundle; it is read once in
	 * onCreate.
	 */
	public static final String ArgumentKeyHotspotID = "HotspotID";

	public static final String FragmentTag = "HotspotDetailsFragment";

	/**************
	 * Components *
	 **************/

	private MainActivity mainActivity;

	/***********************
	 * Components for hotspot details *
	 ***********************/
	private ImageView img_location;

	private TextView txt_location;
	private TextView txt_address;
	private TextView txt_venue_type;
	private TextView txt_branding;

	private String hotspotId;

	private DBUtil dBUtil;

	private Locale currentLocale;

	// Google Analytics
	private static final String GAScreenName = "DetailPage";

	private Bundle args;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainActivity = (MainActivity) getActivity();
		WiFiHKApplication application = (WiFiHKApplication) mainActivity
				.getApplication();

		currentLocale = application.getCurrentlocale();

		dBUtil = new DBUtil(mainActivity);

		args = getArguments();

		// If no arguments were set, args is null, the resulting exception is caught and hotspotId
		// stays null, so the later lookup receives a single null ID.
		try {
			hotspotId = args.getString(ArgumentKeyHotspotID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * initiate an Google Analytics instance
		 */
		Tracker t = ((WiFiHKApplication) mainActivity.getApplication())
				.getTracker(WiFiHKApplication.TrackerName.APP_TRACKER);
		// Every creation of this fragment sends a view hit under this screen name and starts a new
		// analytics session.
		t.setScreenName(GAScreenName);
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Initialize an Google Analytics instance.
		GoogleAnalytics.getInstance(mainActivity).reportActivityStart(
				mainActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stop the Google Analytics instance.
		GoogleAnalytics.getInstance(mainActivity).reportActivityStop(
				mainActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fargment_hotspot_details,
				container, false);

		txt_location = (TextView) view.findViewById(R.id.txt_location);

		txt_address = (TextView) view.findViewById(R.id.txt_address);

		txt_venue_type = (TextView) view.findViewById(R.id.txt_venue_type);

		txt_branding = (TextView) view.findViewById(R.id.txt_branding);

		img_location = (ImageView) view.findViewById(R.id.img_location);

		// The task is started only after every text view field is assigned, because onPostExecute
		// writes straight into these fields.
		GetHotspotByIDAsyncTask getHotspotByIDAsyncTask = new GetHotspotByIDAsyncTask();
		getHotspotByIDAsyncTask.execute(hotspotId);

		return view;
	}

	private class GetHotspotByIDAsyncTask extends AsyncTask<String, Object, Hotspot> {

		@Override
		protected Hotspot doInBackground(String... params) {
			Hotspot hotspot = null;
			// Only a single ID is looked up; any other argument count returns null.
			if (params.length == 1)
				hotspot = dBUtil.getHotspotByID(params[0]);
			return hotspot;
		}

		@Override
		protected void onPostExecute(Hotspot hotspot) {
			super.onPostExecute(hotspot);
			// A null hotspot or a missing venue type throws inside this block and is caught,
			// leaving the views with whatever text the layout gave them.
			try {
				// The locale must equal TRADITIONAL_CHINESE (zh_TW) or SIMPLIFIED_CHINESE (zh_CN)
				// exactly; any other locale, such as zh_HK or plain zh, falls through to the
				// English fields. The SSID is shown the same way in all three branches.
				if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
					txt_location.setText(hotspot.getLocationNameTC());
					txt_address.setText(hotspot.getAddressTC());
					txt_venue_type.setText(hotspot.getVenueType()
							.getVenueTypeNameTC());
					txt_branding.setText(hotspot.getSSID());
				} else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
					txt_location.setText(hotspot.getLocationNameSC());
					txt_address.setText(hotspot.getAddressSC());
					txt_venue_type.setText(hotspot.getVenueType()
							.getVenueTypeNameSC());
					txt_branding.setText(hotspot.getSSID());
				} else {
					txt_location.setText(hotspot.getLocationNameEN());
					txt_address.setText(hotspot.getAddressEN());
					txt_venue_type.setText(hotspot.getVenueType()
							.getVenueTypeNameEN());
					txt_branding.setText(hotspot.getSSID());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
