/*
 * Shows a list of Wi-Fi hotspots read from a local database through DBUtil and filters them by
 * district, keyword and venue type. onResume registers a location listener and starts
 * GetVenueTypesAsyncTask. That task loads venue types, builds their localized names and selection
 * flags, and turns districts into ID strings. It then either updates hotspot distances from the
 * activity's last known location and searches with those coordinates, or shows a no-location
 * dialog that searches with 0.0, 0.0. Each GetHotspotsBySearchAsyncTask copies its results into
 * the one shared hotspots list that every adapter here reads. The venue-type dialog and the first
 * location fix after a resume both search again, and subclasses can swap the layout and details
 * fragment and hook into each refreshed list.
 */
package org.lornero.wifihk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.lornero.wifihk.utilities.DBUtil;
import org.lornero.wifihk.utilities.District;
import org.lornero.wifihk.utilities.Hotspot;
import org.lornero.wifihk.utilities.Log;
import org.lornero.wifihk.utilities.UpdateHotspotsDistanceAsyncTask;
import org.lornero.wifihk.utilities.VenueType;

/**
 * Hotspot list Fragment of the WiFiHK App
 */
public class HotspotListFragment extends Fragment {
	/**
	 * Log tag used by the fragment and by both AsyncTasks; the adapter declares its own.
	 */
	private static final String Tag = "HotspotListFragment";
	/**
	 * Screen name sent to Google Analytics in onCreate.
	 */
	private static final String GAScreenName = "MainPage";
	/**
	 * Tag used when the cancel action replaces the content frame with a new instance of this
	 * fragment.
	 */
	public static final String FragmentTag = "HotspotListFragment";
	public static final String ArgumentKeyDistricts = "Districts";
	public static final String ArgumentKeyKeyword = "keyword";
	/**
	 * Carries the venue-type flags between this fragment, SearchAreaFragment and replacement list
	 * fragments, so the venue filter survives navigation while districts and keyword may not.
	 */
	public static final String ArgumentKeyIsVenueTypeSelecteds = "IsVenueTypeSelecteds";
	private TextView txt_filter_venueType;
	private AlertDialog dialog;
	private ListView hotspot_listview;
	private HotspotListAdatper hotspotListAdatper;
	/**
	 * The code reads venueTypes, venueTypeNames and isVenueTypeSelecteds by the same index, so
	 * index i in the names and flags refers to venueTypes.get(i).
	 */
	private ArrayList<VenueType> venueTypes;
	private String[] venueTypeNames;
	private boolean[] isVenueTypeSelecteds;
	private MainActivity mainActivity;
	private Locale currentLocale;
	private WiFiHKApplication application;
	private DBUtil mDBUtil;
	private boolean isOnline;
	/**
	 * The single list instance handed to every adapter built here; search results are copied into
	 * it rather than replacing it, so whichever adapter is attached sees them.
	 */
	private ArrayList<Hotspot> hotspots;
	/**
	 * Latest location, from the listener or from MainActivity.getLastKnownLocation; may be null,
	 * in which case searches fall back to 0.0, 0.0.
	 */
	private Location location;
	private ProgressDialog progressDialog;
	private LocationListener locationListener;
	private FragmentManager fragmentManager;
	private ArrayList<District> districts;
	private String keyword;
	/**
	 * Reset in each onResume so that only the first fix after a resume reloads the list.
	 */
	private boolean isFirstLocation = true;
	/**
	 * Built from districts in GetVenueTypesAsyncTask; stays null when no districts argument was
	 * given.
	 */
	private ArrayList<String> districtIDs;
	private Bundle args;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be MainActivity; any other host throws
		// ClassCastException here.
		mainActivity = (MainActivity) getActivity();
		application = (WiFiHKApplication) mainActivity.getApplication();
		currentLocale = application.getCurrentlocale();
		fragmentManager = mainActivity.getSupportFragmentManager();

		// Read once at creation; the cancel action uses this value to choose between the map and
		// plain list fragments.
		isOnline = mainActivity.isOnline();
		mDBUtil = new DBUtil(mainActivity);
		venueTypes = new ArrayList<VenueType>();
		hotspots = new ArrayList<Hotspot>();
		// getArguments returns null when no Bundle was set, so districts and keyword then stay
		// null and no district or keyword filter is applied.
		args = getArguments();
		try {
			if (args != null) {
				districts = (ArrayList<District>) args
						.getSerializable(ArgumentKeyDistricts);
				keyword = args.getString(ArgumentKeyKeyword);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			// With a null args this call throws, the empty catch swallows it, and
			// isVenueTypeSelecteds stays null until GetVenueTypesAsyncTask creates all-false
			// flags.
			isVenueTypeSelecteds = args.getBooleanArray(ArgumentKeyIsVenueTypeSelecteds);
		}catch(Exception e){
			
		}
		try{
		// This first adapter has a null location, so its rows show no distance until a search
		// builds a new adapter with a location.
		hotspotListAdatper = new HotspotListAdatper(mainActivity,
				R.layout.layout_listitem_hotspot, hotspots, currentLocale, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Needed for the onCreateOptionsMenu and onPrepareOptionsMenu callbacks below to be called
		// for this fragment.
		setHasOptionsMenu(true);
		// Google Analytics
		Tracker t = ((WiFiHKApplication) mainActivity.getApplication())
				.getTracker(WiFiHKApplication.TrackerName.APP_TRACKER);
		t.setScreenName(GAScreenName);
		// Each creation of the fragment sends a screen view that also starts a new analytics
		// session.
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart and onStop report the activity's start and stop to Google Analytics for activity
		// tracking.
		GoogleAnalytics.getInstance(mainActivity).reportActivityStart(
				mainActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(mainActivity).reportActivityStop(
				mainActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates stop with the screen; onResume requests them again.
		if (locationListener != null) {
			((LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(locationListener);
		}
		// Both dialogs belong to the activity window; closing them here leaves none showing while
		// the fragment is paused, and any failure is only logged.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the first location fix after this resume trigger one more load with a real
		// position.
		isFirstLocation = true;
		try {
			locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
					if (provider.contentEquals(LocationManager.GPS_PROVIDER)) {
						switch (status) {
						case LocationProvider.OUT_OF_SERVICE:
							break;
						case LocationProvider.AVAILABLE:
							break;
						case LocationProvider.TEMPORARILY_UNAVAILABLE:
							break;
						default:
							break;

						}
					}

				}

				@Override
				public void onProviderEnabled(String provider) {

				}

				@Override
				public void onProviderDisabled(String provider) {
					try {
						if (provider
								.contentEquals(LocationManager.GPS_PROVIDER)) {

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onLocationChanged(Location location) {
					// Stores every fix so the venue-type dialog searches with the newest
					// coordinates.
					HotspotListFragment.this.location = location;
					// Only the first non-null fix after a resume restarts the venue-type load,
					// which again leads to a distance update and a search with this position;
					// later fixes just update the field.
					if (isFirstLocation && location != null) {
						isFirstLocation = false;
						try{
						GetVenueTypesAsyncTask getVenueTypesAsyncTask = new GetVenueTypesAsyncTask();
						getVenueTypesAsyncTask.execute();}catch(Exception e){
							e.printStackTrace();
						}
					}

				}
			};
			// Register the listener with the main activity
			mainActivity.updateCurrentLocation(locationListener);
			try{
			// Starts loading at once without waiting for a fix, relying on getLastKnownLocation,
			// so a resume can run this load twice: once now and once on the first fix.
			GetVenueTypesAsyncTask getVenueTypesAsyncTask = new GetVenueTypesAsyncTask();
			getVenueTypesAsyncTask.execute();}catch(Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tells the user no location is known, then fills the list without coordinates by searching
	 * with 0.0, 0.0. A new dialog is shown only while the activity runs and no earlier one is
	 * showing, so repeated calls do not stack dialogs. The search itself runs only when
	 * isVenueTypeSelecteds is non-null.
	 */
	private void displayNoLocationDialog() {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					mainActivity);
			dialogBuilder.setTitle(R.string.dialog_no_location_title);
			dialogBuilder.setMessage(R.string.dialog_no_location_message);
			dialogBuilder.setNeutralButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			
			if (mainActivity.isRunning()
					&& (dialog == null || !dialog.isShowing())) {
				dialog = dialogBuilder.create();
				dialog.show(); 
			}

			// Collects the codes of the selected venue types and a comma-separated label; for
			// example, flags {true, false, true} over types A, B, C give codes [A, C] and the
			// label "A, C" in the locale's names.
			ArrayList<String> venueTypeCodes = new ArrayList<String>();
			String venue_type = new String();
			if (isVenueTypeSelecteds != null) {
				for (int i = 0; i < isVenueTypeSelecteds.length; i++) {
					if (isVenueTypeSelecteds[i] == true) {
						VenueType venueType = venueTypes.get(i);
						venueTypeCodes.add(venueType.getVenueTypeCode());
						if (!venue_type.isEmpty()) {
							venue_type += ", ";
						}
						// Traditional Chinese and Simplified Chinese locales get their own names;
						// every other locale gets the English name.
						if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
							venue_type += venueType.getVenueTypeNameTC();
						} else {
							if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
								venue_type += venueType.getVenueTypeNameSC();
							} else {
								venue_type += venueType.getVenueTypeNameEN();
							}
						}
					}
				}
				try {
					if (venueTypeCodes.size() > 0) {
						txt_filter_venueType.setText(venue_type);
					} else {
						txt_filter_venueType
								.setText(R.string.filter_venueType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				GetHotspotsBySearchAsyncTask getHotspotsBySearchAsyncTask = new GetHotspotsBySearchAsyncTask();
				try {
					// A fresh adapter bound to the shared hotspots list and the current location,
					// which is usually null here, so the rows show no distances.
					hotspotListAdatper = new HotspotListAdatper(mainActivity,
							R.layout.layout_listitem_hotspot, hotspots,
							currentLocale, location);
					hotspot_listview.setAdapter(hotspotListAdatper);
					
					// Arguments follow the order GetHotspotsBySearchAsyncTask expects; null means
					// no service-provider filter, and 0.0, 0.0 stand for no coordinates.
					getHotspotsBySearchAsyncTask.execute(districtIDs, null,
							venueTypeCodes, keyword, 0.0, 0.0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items added by the activity or other fragments before inflating R.menu.main, so
		// the bar shows only this menu.
		menu.clear();
		inflater.inflate(R.menu.main, menu);
		
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// A non-empty district list or keyword means this is a filtered result, so only cancel is
		// kept; otherwise only search is kept. For example, a keyword of "" with districts null
		// keeps search.
		if ((districts != null && !districts.isEmpty())
				|| (keyword != null && !keyword.isEmpty())) {
			menu.removeItem(R.id.action_search);
		} else {
			menu.removeItem(R.id.action_cancel);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_search:			
			SearchAreaFragment searchAreaFragment = new SearchAreaFragment();
			Bundle args = new Bundle();
			// Passes the current venue flags so the search screen starts with the same selection.
			args.putBooleanArray(ArgumentKeyIsVenueTypeSelecteds, isVenueTypeSelecteds);
			searchAreaFragment.setArguments(args);		 
			FragmentTransaction searchAreaFragmentTransaction = fragmentManager
					.beginTransaction();
			searchAreaFragmentTransaction.replace(R.id.content_frame,
					searchAreaFragment, SearchAreaFragment.FragmentTag);
			searchAreaFragmentTransaction.addToBackStack(null);
			searchAreaFragmentTransaction.commit();
			// Runs the committed replace immediately rather than on a later main-thread pass.
			fragmentManager.executePendingTransactions();
			return true;
		// Returns to an unfiltered list, the map version when the device was online at creation
		// and the plain list otherwise; only the venue flags are carried over, and districts and
		// keyword are dropped.
		case R.id.action_cancel:
			FragmentTransaction wifiFragmentTransaction = fragmentManager
					.beginTransaction();
			Bundle wifiFragmentBundle = new Bundle();
			if (isOnline) {
				HotspotListWMapsFragment hotspotListWMapsFragment = new HotspotListWMapsFragment();
				wifiFragmentBundle.putBooleanArray(ArgumentKeyIsVenueTypeSelecteds, isVenueTypeSelecteds);
				hotspotListWMapsFragment.setArguments(wifiFragmentBundle);
				wifiFragmentTransaction.replace(R.id.content_frame,
						hotspotListWMapsFragment,
						"HotspotListWMapsFragment");
			} else {
				HotspotListFragment hotspotListFragment = new HotspotListFragment();
				wifiFragmentBundle.putBooleanArray(ArgumentKeyIsVenueTypeSelecteds, isVenueTypeSelecteds);
				hotspotListFragment.setArguments(wifiFragmentBundle);
				wifiFragmentTransaction.replace(R.id.content_frame,
						hotspotListFragment, HotspotListFragment.FragmentTag);
			}
			wifiFragmentTransaction.addToBackStack(null);
			wifiFragmentTransaction.commit();
			fragmentManager.executePendingTransactions();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout comes from getLayoutResource so subclasses can supply their own; it must
		// contain listview_hotspot and txt_filter_venueType.
		View view = inflater.inflate(getLayoutResource(), container,
				false);

		hotspot_listview = (ListView) view.findViewById(R.id.listview_hotspot);
		txt_filter_venueType = (TextView) view
				.findViewById(R.id.txt_filter_venueType);

		try {
			// Attaches the adapter from onCreate; later searches build new adapters and set them
			// on this same ListView.
			hotspot_listview.setAdapter(hotspotListAdatper);
			hotspot_listview
					.setOnItemClickListener(new OnHotspotItemClickListener());
			txt_filter_venueType.setOnClickListener(new OnClickListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return view;
	}

	/**
	 * Subclasses override this and newHotspotDetailsFragment to change the layout and the screen
	 * opened when a row is tapped.
	 */
	protected int getLayoutResource() {
		return R.layout.fragment_hotspot_list;
	}

	protected Fragment newHotspotDetailsFragment() {
		return new HotspotDetailsFragment();
	}

	/**
	 * Called after each search has refilled the list.
	 */
	protected void onHotspotsListed(ArrayList<Hotspot> hotspots) {
	}

	/**
	 * ArrayAdapter for display hotspot
	 */
	private class HotspotListAdatper extends ArrayAdapter<Hotspot> {
		private static final String Tag = "HotspotListAdatper";
		private int resource;
		/**
		 * Overwritten from the application on every getView call, so the constructor's locale only
		 * matters until the first row is drawn.
		 */
		private Locale currentLocale;
		private LayoutInflater inflater;
		/**
		 * Fixed for this adapter's lifetime; a changed location takes effect only when a new
		 * adapter is built.
		 */
		private Location currentLocation;

		/**
		 * @param context
		 *            current Activity
		 * @param resource
		 *            layout resource
		 * @param objects
		 *            ArrayList of Hotspot
		 * @param currentLocale
		 *            Locale
		 */
		public HotspotListAdatper(Context context, int resource,
				ArrayList<Hotspot> objects, Locale currentLocale,
				Location currentLocation) {
			super(context, resource, objects);
			this.resource = resource;
			this.currentLocale = currentLocale;
			this.currentLocation = currentLocation;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Reuses a recycled row when the ListView offers one and inflates only otherwise.
			if (row == null) {
				// inflate a new view
				row = inflater.inflate(resource, parent, false);
			}
			try {
				// The locale is re-read for each row, so a language change shows on redraw without
				// a new adapter.
				currentLocale = application.getCurrentlocale();
				Log.d(Tag,
						currentLocale.getLanguage() + ", "
								+ currentLocale.getCountry());
				TextView txt_location_distance = (TextView) row
						.findViewById(R.id.txt_location_distance);
				TextView txt_location_title = (TextView) row
						.findViewById(R.id.txt_location_title);
				TextView txt_location_venue_type = (TextView) row
						.findViewById(R.id.txt_location_venue_type);
 
				Hotspot hotspot = getItem(position);
				VenueType venueType = hotspot.getVenueType();

				if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
					txt_location_title.setText(hotspot.getLocationNameTC());
					txt_location_venue_type.setText(venueType.getVenueTypeNameTC());
				} else {
					if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
						txt_location_title.setText(hotspot.getLocationNameSC());
						txt_location_venue_type.setText(venueType.getVenueTypeNameSC());
					} else {
						txt_location_title.setText(hotspot.getLocationNameEN());
						txt_location_venue_type.setText(venueType.getVenueTypeNameEN());
					}
				}

				Log.d(Tag,"distance: " + hotspot.getDistance());
				// A distance shows only when a location exists with positive latitude and
				// longitude and the hotspot's distance is above 0. For example, 850 m goes through
				// location_distance_m as 850, while 2345 m becomes 2.345 km and "#.#" formats it
				// as "2.3", and 1000 m gives "1".
				if (currentLocation != null && currentLocation.getLatitude() > 0 
						&& currentLocation.getLongitude() > 0 && hotspot.getDistance() > 0) {
					int distance_in_m = hotspot.getDistance();
					if (distance_in_m < 1000) {
						txt_location_distance.setText(getString(
								R.string.location_distance_m, distance_in_m));
					} else {
						float distance_in_km = distance_in_m / 1000f;
						DecimalFormat decimalFormat = new DecimalFormat("#.#");
						txt_location_distance
								.setText(getString(
										R.string.location_distance_km,
										decimalFormat.format(distance_in_km)));
					}
				} else {

					// Clears the text so a recycled row does not keep the distance of the hotspot
					// it showed before.
					txt_location_distance.setText("");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return row;
		}

	}

	private class GetVenueTypesAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Runs on a background thread and writes the field directly; the fields built from it
			// are set only in onPostExecute on the main thread.
			venueTypes = mDBUtil.getVenueTypes();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			try {
				currentLocale = application.getCurrentlocale();

				if (venueTypes != null) {
					venueTypeNames = new String[venueTypes.size()];
				} else {
					venueTypeNames = new String[0];
				}

				// Missing or empty flags are replaced by an all-false array sized to the loaded
				// types; flags passed in from another screen are kept, and only the names are
				// rebuilt.
				if (isVenueTypeSelecteds == null || isVenueTypeSelecteds.length == 0) {
					isVenueTypeSelecteds = new boolean[venueTypes.size()];

					for (int i = 0; i < venueTypes.size(); i++) {
						
						VenueType venueType = venueTypes.get(i);
						if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
							venueTypeNames[i] = venueType.getVenueTypeNameTC();
						} else {
							if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
								venueTypeNames[i] = venueType.getVenueTypeNameSC();
							} else {
								venueTypeNames[i] = venueType.getVenueTypeNameEN();
							}
						}
						isVenueTypeSelecteds[i] = false;
					}
				} else {
					for (int i = 0; i < venueTypes.size(); i++) {
						VenueType venueType = venueTypes.get(i);
						if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
							venueTypeNames[i] = venueType.getVenueTypeNameTC();
						} else {
							if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
								venueTypeNames[i] = venueType.getVenueTypeNameSC();
							} else {
								venueTypeNames[i] = venueType.getVenueTypeNameEN();
							}
						}
					}
				}

				// Turns each district's numeric id into a string for the query; for example, ids 3
				// and 7 give ["3", "7"].
				if (districts != null) {
					districtIDs = new ArrayList<String>();
					for (int i = 0; i < districts.size(); i++) {
						District district = districts.get(i);
						districtIDs.add(String.valueOf(district.getId()));
					}
				}

				// Same code and label build as in displayNoLocationDialog, here also updating the
				// filter text before the search starts.
				ArrayList<String> venueTypeCodes = new ArrayList<String>();
				String venue_type = new String();
				
				if (isVenueTypeSelecteds != null) {
					for (int i = 0; i < isVenueTypeSelecteds.length; i++) {
						if (isVenueTypeSelecteds[i] == true) {
							VenueType venueType = venueTypes.get(i);
							venueTypeCodes.add(venueType.getVenueTypeCode());
							if (!venue_type.isEmpty()) {
								venue_type += ", ";
							}
							if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
								venue_type += venueType.getVenueTypeNameTC();
							} else {
								if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
									venue_type += venueType.getVenueTypeNameSC();
								} else {
									venue_type += venueType.getVenueTypeNameEN();
								}
							}
						}
					}
					try {
						if (venueTypeCodes.size() > 0) {
							txt_filter_venueType.setText(venue_type);
						} else {
							txt_filter_venueType.setText(R.string.filter_venueType);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
				// After distances are updated, the listener builds an adapter holding the location
				// and searches with its coordinates, and it does so whether or not isUpdated is
				// true.
				UpdateHotspotsDistanceAsyncTask updateHotspotsDistanceAsyncTask = new UpdateHotspotsDistanceAsyncTask(
						mainActivity,
						new UpdateHotspotsDistanceAsyncTask.OnUpdateHotspotsDistanceCompletedListener() {

							@Override
							public void onUpdateHotspotsDistanceCompleted(
									boolean isUpdated) {
								GetHotspotsBySearchAsyncTask getHotspotsBySearchAsyncTask = new GetHotspotsBySearchAsyncTask();
								try {
									hotspotListAdatper = new HotspotListAdatper(
											mainActivity,
											R.layout.layout_listitem_hotspot,
											hotspots, currentLocale, location);
									hotspot_listview
											.setAdapter(hotspotListAdatper);

									getHotspotsBySearchAsyncTask.execute(
											districtIDs, null,
											venueTypeCodes, keyword,
											location.getLatitude(),
											location.getLongitude());
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
				try {
					// Replaces whatever the listener stored with the activity's last known
					// location; a null location or any exception leads to the no-location dialog,
					// which searches without coordinates.
					location = mainActivity.getLastKnownLocation();
					if (location != null) {
						Log.d(Tag,"Location is not null");
						updateHotspotsDistanceAsyncTask.execute(new LatLng(
								location.getLatitude(),
								location.getLongitude()));
					} else {
						Log.d(Tag,"Location is null");
						displayNoLocationDialog();
					}
				} catch (Exception e) {
					Log.d(Tag,"Location is null Exception");
					displayNoLocationDialog();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Parameters must be six values in this order: districtIDs, serviceProviderCodes,
	 * venueTypeCodes, keyword, latitude and longitude as Double.
	 */
	private class GetHotspotsBySearchAsyncTask extends
			AsyncTask<Object, Object, ArrayList<Hotspot>> {

		@SuppressWarnings("unchecked")
		@Override
		protected ArrayList<Hotspot> doInBackground(Object... params) {
			ArrayList<Hotspot> hotspots = null;
			// Any other parameter count skips the query and returns null, which onPostExecute
			// treats as no results.
			if (params.length == 6) {
				ArrayList<String> districtIDs = (ArrayList<String>) params[0];
				ArrayList<String> serviceProviderCodes = (ArrayList<String>) params[1];
				ArrayList<String> venueTypeCodes = (ArrayList<String>) params[2];
				String keyword = (String) params[3];

				// The 0.0 literals passed by callers are autoboxed to Double, so these unboxing
				// casts succeed.
				double lat = (Double) params[4];
				double lng = (Double) params[5];
				hotspots = mDBUtil.getHotspotsBySearch(districtIDs,
						serviceProviderCodes, venueTypeCodes, keyword, lat,
						lng, currentLocale);
			}
			return hotspots;
		}

		@Override
		protected void onPostExecute(ArrayList<Hotspot> hotspots) {
			super.onPostExecute(hotspots);
			Log.d(Tag,"onPostExecute");
			// Clears and refills the shared list rather than replacing it, so the attached adapter
			// sees the new data; a null result makes addAll throw, which is caught, leaving the
			// list empty.
			HotspotListFragment.this.hotspots.clear();
			try {
				HotspotListFragment.this.hotspots.addAll(hotspots);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				HotspotListFragment.this.hotspotListAdatper.notifyDataSetChanged();
				// The subclass hook receives the shared list itself after the adapter has been
				// told it changed.
				onHotspotsListed(HotspotListFragment.this.hotspots);
				HotspotListFragment.this.hotspot_listview.smoothScrollToPositionFromTop(0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Dismisses the shared progress dialog even if another search is still running.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null or empty result shows the no-record message, but only while the activity is
			// running; the catch shows the same message if checking fails.
			try {
				if (mainActivity.isRunning()) {
					if (hotspots == null || hotspots.isEmpty()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mainActivity);
						builder.setMessage(R.string.no_record_find);
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mainActivity);
				builder.setMessage(R.string.no_record_find);
				AlertDialog alertDialog = builder.create();
				if (mainActivity.isRunning()) {
					alertDialog.show();
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is created only while the activity is running. A search started
			// while another one's dialog shows shares that dialog, which the first to end dismisses.
			if (mainActivity.isRunning()
					&& (progressDialog == null || !progressDialog.isShowing())) {
				try {
					progressDialog = new ProgressDialog(mainActivity);
					progressDialog.setMessage(getString(
							R.string.dialog_download_title));
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Opens a multi-choice dialog over the venue types and, on OK, applies the new selection to
	 * the label and runs a new search.
	 */
	private class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {

				// Fallback arrays for when the venue-type load has not finished, sized to whatever
				// venueTypes holds.
				if (isVenueTypeSelecteds == null) {
					if (venueTypes != null) {
						isVenueTypeSelecteds = new boolean[venueTypes.size()];
					} else {
						isVenueTypeSelecteds = new boolean[0];
					}
				}
				if (venueTypeNames == null) {
					if (venueTypes != null) {
						venueTypeNames = new String[venueTypes.size()];
					} else {
						venueTypeNames = new String[0];
					}
				}
				// The dialog edits copies, so Cancel leaves the stored selection untouched; the
				// checkbox listener does nothing because the dialog records each check in the flag
				// array it was given.
				final boolean[] tempIsVenueTypeSelecteds = new boolean[isVenueTypeSelecteds.length];
				final String[] tempVenueTypeNames = new String[venueTypeNames.length];

				for (int i = 0; i < isVenueTypeSelecteds.length; i++) {
					tempIsVenueTypeSelecteds[i] = isVenueTypeSelecteds[i];
					tempVenueTypeNames[i] = venueTypeNames[i];
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						mainActivity);
				builder.setMultiChoiceItems(tempVenueTypeNames,
						tempIsVenueTypeSelecteds,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {

							}
						});
				builder.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								// OK adopts the edited copy as the new selection.
								isVenueTypeSelecteds = tempIsVenueTypeSelecteds;

								ArrayList<String> venueTypeCodes = new ArrayList<String>();
								String venue_type = new String();
								for (int i = 0; i < isVenueTypeSelecteds.length; i++) {
									if (isVenueTypeSelecteds[i] == true) {
										VenueType venueType = venueTypes.get(i);
										venueTypeCodes.add(venueType
												.getVenueTypeCode());
										if (!venue_type.isEmpty()) {
											venue_type += ", ";
										}
										if (currentLocale
												.equals(Locale.TRADITIONAL_CHINESE)) {
											venue_type += venueType
													.getVenueTypeNameTC();
										} else {
											if (currentLocale
													.equals(Locale.SIMPLIFIED_CHINESE)) {
												venue_type += venueType
														.getVenueTypeNameSC();
											} else {
												venue_type += venueType
														.getVenueTypeNameEN();
											}
										}
									}
								}
								if (venueTypeCodes.size() > 0) {
									txt_filter_venueType.setText(venue_type);
								} else {
									txt_filter_venueType
											.setText(R.string.filter_venueType);
								}

								// This search keeps the current adapter and its location. When
								// location is null, getLatitude throws before execute is reached,
								// so the catch runs the same task once with 0.0, 0.0.
								GetHotspotsBySearchAsyncTask getHotspotsBySearchAsyncTask = new GetHotspotsBySearchAsyncTask();
								try {

									getHotspotsBySearchAsyncTask.execute(
											districtIDs, null, venueTypeCodes,
											keyword,
											location.getLatitude(),
											location.getLongitude());
								} catch (Exception e) {
									getHotspotsBySearchAsyncTask.execute(
											districtIDs, null, venueTypeCodes,
											keyword, 0.0, 0.0);
								}

							}
						});
				builder.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				AlertDialog dialog = builder.create();
				// The dialog is only shown while the activity is running.
				if (mainActivity.isRunning()) {
					dialog.show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private class OnHotspotItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped Hotspot is taken from the list and its ID is passed to the details
			// fragment under "HotspotID".
			Hotspot hotspot = (Hotspot) parent.getItemAtPosition(position);
			FragmentTransaction hotspotDetailTransaction = fragmentManager
					.beginTransaction();
			Fragment hotspotDetailsFragment = newHotspotDetailsFragment();
			Bundle args = new Bundle();
			try {
				args.putString("HotspotID",
						hotspot.getHotspotID());
				hotspotDetailsFragment.setArguments(args);
				hotspotDetailTransaction.replace(R.id.content_frame,
						hotspotDetailsFragment,
						"HotspotDetailsFragment");
				hotspotDetailTransaction.addToBackStack(null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Commits even when setting up the transaction failed, in which case the transaction
			// has no replace and nothing changes.
			hotspotDetailTransaction.commit();
			fragmentManager.executePendingTransactions();
		}

	}
}
