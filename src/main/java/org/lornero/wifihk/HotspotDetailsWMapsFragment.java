/*
 * Shows one hotspot's details above a small fixed map with a pin at its position, and opens a full
 * map screen when the map or the pin is tapped. onCreate reads the hotspot ID and sets up DBUtil
 * and analytics, and onCreateView reuses or inflates the layout that embeds the map fragment.
 * onResume first prepares the map and then starts a background lookup whose result fills the text
 * views, loads the provider logo and places the pin. Because the map is prepared before the
 * lookup, googleMap is normally set by the time setUpPins runs; if it is still null, the pin step
 * fails inside its own catch.
 */
package org.lornero.wifihk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Locale;

import org.lornero.wifihk.utilities.DBUtil;
import org.lornero.wifihk.utilities.Hotspot;
import org.lornero.wifihk.utilities.Log;

public class HotspotDetailsWMapsFragment extends Fragment {

	private static final String Tag = "HotspotDetailsWMapsFragment";

	public static final String FragmentTag = "HotspotDetailsWMapsFragment";

	/**
	 * Has the same value as HotspotMapFragment.ArgumentKeyHotspotID, so the ID handed on to the
	 * map screen sits under the key that screen reads.
	 */
	public static final String ArgumentKeyHotspotID = "HotspotID";

	// Default zoom level for maps
	private static final float DefaultZoom = 14;

	/**************
	 * Components *
	 **************/

	private MainActivity mainActivity;

	private DBUtil dBUtil;

	/**
	 * This is the activity's fragment manager, not the child one; the click listeners use it to
	 * swap out the activity's whole content frame.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Kept so that the inflated layout and the map fragment declared in it are reused when this
	 * instance's view is created again.
	 */
	private View view;

	/*
	 * MAPS
	 */
	private GoogleMap googleMap;
	private UiSettings uiSettings;

	/***********************
	 * Components for hotspot details *
	 ***********************/
	private ImageView img_location;

	private TextView txt_location;
	private TextView txt_address;
	private TextView txt_venue_type;
	private TextView txt_branding;

	private String hotspotId;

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

		// A view kept from an earlier onCreateView may still be attached to its old container, and
		// it must be detached before it is returned again, since a View can have only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		// A second inflate can fail because the layout declares the map fragment with a fixed ID
		// that is already registered; the catch then leaves view pointing at the kept layout.
		try {
			view = inflater.inflate(R.layout.fargment_hotspot_details_w_maps,
					container, false);
		} catch (InflateException e) {
			/* map is already there, just return view as it is */
		}

		// The views are looked up again on every call, so the fields always point into whichever
		// layout is returned.
		txt_location = (TextView) view.findViewById(R.id.txt_location);

		txt_address = (TextView) view.findViewById(R.id.txt_address);

		txt_venue_type = (TextView) view.findViewById(R.id.txt_venue_type);

		txt_branding = (TextView) view.findViewById(R.id.txt_branding);

		img_location = (ImageView) view.findViewById(R.id.img_location);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// This runs on every resume, so coming back from the full map screen repeats the map setup
		// and the database lookup and redraws the pin.
		super.onResume();

		/*
		 * initialize and setup the Google Maps if needed
		 */
		setUpMapIfNeeded();

		GetHotspotByIDAsyncTask getHotspotByIDAsyncTask = new GetHotspotByIDAsyncTask();

		getHotspotByIDAsyncTask.execute(hotspotId);
	}

	private void setUpMapIfNeeded() {
		// The map is fetched only while googleMap is null; getMap can yield null while the map is
		// not ready, and the fetch is then tried again on the next resume.
		if (googleMap == null) {
			try {
				// try to obtain the map from the SupportMapFragment.
				googleMap = ((SupportMapFragment) getChildFragmentManager()
						.findFragmentById(R.id.maps_hotspot_details)).getMap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Zoom buttons, all gestures and the location layer are turned off so the map acts as a
		// fixed preview; the listeners set below turn a tap into navigation instead.
		try {
			if (googleMap != null) {
				/*
				 * setup ui settings
				 */
				uiSettings = googleMap.getUiSettings();
				uiSettings.setZoomControlsEnabled(false);
				uiSettings.setAllGesturesEnabled(false);

				/*
				 * clear old markers first
				 */
				googleMap.clear();

				/*
				 * disable the user's location
				 */
				googleMap.setMyLocationEnabled(false);
				uiSettings.setMyLocationButtonEnabled(false);

				/*
				 * setup Map click / marker click listener
				 */
				googleMap.setOnMapClickListener(new OnHotspotMapClickListener());
				googleMap
						.setOnMarkerClickListener(new OnHotspotMarkerClickListener());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setUpPins(Hotspot hotspot) {
		try {
			// Clearing first leaves exactly one pin, however many resumes have run the lookup.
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
			googleMap.addMarker(markerOptions);
			/*
			 * move and zoom to the hotspot location, with the camera
			 * slightly south of the pin
			 */
			LatLng cameraTarget = new LatLng(hotspot.getLatitude() - 0.005,
					hotspot.getLongitude());

			// The camera target is 0.005 degrees south of the pin, so the pin sits above the
			// centre; for a hotspot at latitude 22.300 the camera centres on 22.295 at zoom 14.
			CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
			cameraPositionBuilder.target(cameraTarget);
			cameraPositionBuilder.zoom(DefaultZoom);
			CameraPosition cameraPosition = cameraPositionBuilder.build();

			CameraUpdate zoomCurrentLocation = CameraUpdateFactory
					.newCameraPosition(cameraPosition);

			// moveCamera jumps to the position without animation.
			googleMap.moveCamera(zoomCurrentLocation);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class OnHotspotMapClickListener implements
			GoogleMap.OnMapClickListener {
		@Override
		public void onMapClick(LatLng point) {
			// Replaces the activity's whole content frame with the full map for the same hotspot
			// and adds the change to the back stack, so Back returns to this details screen;
			// executePendingTransactions makes the switch happen before the handler returns.
			FragmentTransaction hotspotMapTransaction = fragmentManager
					.beginTransaction();

			HotspotMapFragment hotspotMapFragment = new HotspotMapFragment();
			Bundle args = new Bundle();
			try {
				args.putString(ArgumentKeyHotspotID, hotspotId);
				hotspotMapFragment.setArguments(args);
				hotspotMapTransaction.replace(R.id.content_frame,
						hotspotMapFragment, HotspotDetailsFragment.FragmentTag);
				hotspotMapTransaction.addToBackStack(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hotspotMapTransaction.commit();
			fragmentManager.executePendingTransactions();
		}
	}

	private class OnHotspotMarkerClickListener implements
			GoogleMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Performs the same switch as a map tap, but tags the new fragment with this class's
			// FragmentTag.
			FragmentTransaction hotspotMapTransaction = fragmentManager
					.beginTransaction();

			HotspotMapFragment hotspotMapFragment = new HotspotMapFragment();
			Bundle args = new Bundle();
			try {
				args.putString(ArgumentKeyHotspotID, hotspotId);
				hotspotMapFragment.setArguments(args);
				hotspotMapTransaction.replace(R.id.content_frame,
						hotspotMapFragment, FragmentTag);
				hotspotMapTransaction.addToBackStack(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hotspotMapTransaction.commit();
			fragmentManager.executePendingTransactions();
			// Returning true consumes the event, so the map's default marker handling, such as
			// showing an info window or centring on the marker, does not run.
			return true;
		}
	}

	private class GetHotspotByIDAsyncTask extends AsyncTask<String, Object, Hotspot> {

		@Override
		protected Hotspot doInBackground(String... params) {
			Hotspot hotspot = null;
			// Only a single ID is looked up; any other argument count yields null.
			if (params.length == 1)
				hotspot = dBUtil.getHotspotByID(params[0]);
			return hotspot;
		}

		@Override
		protected void onPostExecute(Hotspot hotspot) {
			super.onPostExecute(hotspot);
			// A null hotspot, service provider or venue type throws here and is caught; any step
			// already done stays applied, and setUpPins is skipped.
			try {
				Log.d(Tag, "http://www.hotspot-portal.example/Hotspot/Scheme/ShowLogoImage/"
						+ hotspot.getServiceProvider().getServiceProviderCode());
				// The logo address is the fixed prefix followed by the provider's code, and the
				// branding drawable is shown until the image arrives.
				UrlImageViewHelper.setUrlDrawable(img_location,
						"http://www.hotspot-portal.example/Hotspot/Scheme/ShowLogoImage/"
								+ hotspot.getServiceProvider()
										.getServiceProviderCode(),
						R.drawable.detail_icon_branding);

				// Locales are matched exactly against zh_TW and zh_CN; anything else uses the
				// English fields, and the SSID is the same in every branch.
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

				// setUpPins catches its own exceptions, so a missing map does not undo the text
				// that was already set.
				setUpPins(hotspot);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
