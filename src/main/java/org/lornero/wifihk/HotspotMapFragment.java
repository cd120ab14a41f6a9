/*
 * Shows a single hotspot as a titled pin on an interactive map together with the user's own
 * location. onCreate reads the hotspot ID and prepares DBUtil and analytics, and onCreateView
 * reuses or inflates the map layout. onResume prepares the map before starting a background lookup
 * whose result becomes the pin. Zoom buttons and tilt gestures are turned off, other gestures are
 * left as they are, and the camera centres exactly on the pin.
 */
package org.lornero.wifihk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import org.lornero.wifihk.utilities.DBUtil;
import org.lornero.wifihk.utilities.Hotspot;
import org.lornero.wifihk.utilities.Log;

public class HotspotMapFragment extends Fragment {
	private static final String Tag = "HotspotDetailsWMapsFragment";

	public static final String FragmentTag = "HotspotDetailsWMapsFragment";

	/**
	 * Read in onCreate; callers must put the hotspot ID under this key.
	 */
	public static final String ArgumentKeyHotspotID = "HotspotID";

	// Default zoom level for maps
	private static final float DefaultZoom = 14;

	private MainActivity mainActivity;

	private DBUtil dBUtil;

	private FragmentManager fragmentManager;

	/**
	 * Kept so that the layout and its map fragment are reused when this instance's view is created
	 * again.
	 */
	private View view;

	/*
	 * MAPS
	 */
	private GoogleMap googleMap;
	private UiSettings uiSettings;

	private String hotspotId;

	/**************
	 * Components *
	 **************/

	private Locale currentLocale;

	// Google Analytics
	private static final String GAScreenName = "DetailPage";

	private Bundle args;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainActivity = (MainActivity) getActivity();
		fragmentManager = mainActivity.getSupportFragmentManager();
		WiFiHKApplication application = (WiFiHKApplication) mainActivity
				.getApplication();

		currentLocale = application.getCurrentlocale();

		dBUtil = new DBUtil(mainActivity);

		args = getArguments();

		try {
			// Without arguments the exception is caught and hotspotId stays null, and the lookup
			// then receives that null.
			hotspotId = args.getString(ArgumentKeyHotspotID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * initiate an Google Analytics instance
		 */
		Tracker t = ((WiFiHKApplication) mainActivity.getApplication())
				.getTracker(WiFiHKApplication.TrackerName.APP_TRACKER);
		t.setScreenName(GAScreenName);
		// Sends a screen hit and starts a new analytics session every time the fragment is
		// created.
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

		// A kept view may still be attached to its previous parent, so it is detached first, since
		// a View can have only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		// A repeated inflate can fail because the layout's map fragment ID is already registered;
		// the kept view is then returned instead.
		try {
			view = inflater.inflate(R.layout.fragment_hotspot_maps, container,
					false);
		} catch (InflateException e) {
			/* map is already there, just return view as it is */
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// This runs on every resume, so each return to this screen clears the map and adds the pin
		// again.
		super.onResume();

		/*
		 * initialize and setup the Google Maps if needed
		 */
		setUpMapIfNeeded();

		GetHotspotByIDAsyncTask getHotspotByIDAsyncTask = new GetHotspotByIDAsyncTask();

		getHotspotByIDAsyncTask.execute(hotspotId);
	}

	private void setUpMapIfNeeded() {
		// getMap is asked only while googleMap is null, so a map that was not yet ready is
		// requested again on the next resume.
		if (googleMap == null) {
			try {
				// try to obtain the map from the SupportMapFragment.
				googleMap = ((SupportMapFragment) getChildFragmentManager()
						.findFragmentById(R.id.maps_hotspot)).getMap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if (googleMap != null) {
				/*
				 * setup ui settings
				 */
				uiSettings = googleMap.getUiSettings();
				// Only the zoom buttons and tilt are turned off; panning, gesture zoom and
				// rotation keep whatever state the map already has.
				uiSettings.setZoomControlsEnabled(false);
				uiSettings.setTiltGesturesEnabled(false);
				uiSettings.setTiltGesturesEnabled(false);
				/*
				 * clear old markers first
				 */
				googleMap.clear();

				/*
				 * enable the user's location
				 */
				if (!googleMap.isMyLocationEnabled()) {
					googleMap.setMyLocationEnabled(true);
				}
				if (!uiSettings.isMyLocationButtonEnabled()) {
					uiSettings.setMyLocationButtonEnabled(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setUpPins(Hotspot hotspot) {
		try {
			// Clearing first leaves exactly one pin, however many times the lookup completes.
			googleMap.clear();
			LatLng hotspotPosition = new LatLng(hotspot.getLatitude(),
					hotspot.getLongitude());

			Log.d(Tag, "lat: " + hotspot.getLatitude());
			Log.d(Tag, "lng: " + hotspot.getLongitude());
			/*
			 * add hotspot pin
			 */
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(hotspotPosition);
			// The marker title, shown when the pin is tapped, is the location name for a locale
			// equal to zh_TW or zh_CN, and the English name for any other locale.
			if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
				markerOptions.title(hotspot.getLocationNameTC());
			} else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
				markerOptions.title(hotspot.getLocationNameSC());
			} else {
				markerOptions.title(hotspot.getLocationNameEN());
			}
			googleMap.addMarker(markerOptions);
			/*
			 * move and zoom to the hotspot location
			 */
			CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
			// The camera centres exactly on the pin at zoom level 14, with no offset.
			cameraPositionBuilder.target(hotspotPosition);
			cameraPositionBuilder.zoom(DefaultZoom);
			CameraPosition cameraPosition = cameraPositionBuilder.build();

			CameraUpdate zoomCurrentLocation = CameraUpdateFactory
					.newCameraPosition(cameraPosition);

			googleMap.moveCamera(zoomCurrentLocation);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GetHotspotByIDAsyncTask extends AsyncTask<String, Object, Hotspot> {

		@Override
		protected Hotspot doInBackground(String... params) {
			Hotspot hotspot = null;
			// Only a single ID is looked up; otherwise null is returned and setUpPins fails inside
			// its own catch.
			if (params.length == 1)
				hotspot = dBUtil.getHotspotByID(params[0]);
			return hotspot;
		}

		@Override
		protected void onPostExecute(Hotspot hotspot) {
			super.onPostExecute(hotspot);
			try {
				setUpPins(hotspot);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
