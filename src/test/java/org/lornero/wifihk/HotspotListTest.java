/*
 * Drives MainActivity from launch through the hotspot screens under Robolectric, against the
 * portal server. A test sets the connectivity with AppHost.prepare and may give a GPS fix with
 * AppHost.locate; a fix given before launch serves as the last known location. The test then
 * launches and reads the fragments, rows, pins and dialogs that are shown. Wifi, or accepting the
 * mobile prompt, leads to HotspotListWMapsFragment with a map. No network leads to the plain
 * HotspotListFragment, so offline tests first fill the database with AppHost.download and only
 * then switch connectivity off.
 */
package org.lornero.wifihk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornero.wifihk.utilities.Area;
import org.lornero.wifihk.utilities.DBUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs of the download and of the hotspot list, its filter, details and maps. */
@RunWith(RobolectricTestRunner.class)
public class HotspotListTest {
	/**
	 * The fix used by most tests. City Hall Public Library lies at the same latitude, 0.0035°
	 * further east; at 22.28° that is 0.0035 × 111320 × cos 22.28° ≈ 360 m, the distance its row
	 * shows.
	 */
	private static final double CentralLat = 22.2819;
	private static final double CentralLng = 114.1582;

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/**
	 * A fresh DBUtil over the same database file each time, so counts reflect what the app has
	 * stored.
	 */
	private static DBUtil db() {
		return new DBUtil(RuntimeEnvironment.getApplication());
	}

	/**
	 * The list of whichever hotspot list fragment is currently in the content frame.
	 */
	private static ListView list(MainActivity activity) {
		return AppHost.content(activity).getView().findViewById(R.id.listview_hotspot);
	}

	private static List<String> names(MainActivity activity) {
		return AppHost.names(list(activity));
	}

	/**
	 * Reaches the map through the child SupportMapFragment with the given id.
	 */
	private static GoogleMap map(Fragment fragment, int id) {
		return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(id)).getMap();
	}

	/** The titles of the pins on the online list's map. */
	private static List<String> pinTitles(Fragment fragment) {
		// Compared as an ordered list with the rows, so the pins must be added in list order.
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map(fragment, R.id.maps_hotspot_list).getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	/**
	 * A first online launch with an empty database downloads all six tables before listing.
	 */
	@Test
	public void onlineWithoutDataDownloadsEveryTableAndPinsTheListOnTheMap() {
		AppHost.prepare("wifi");
		AppHost.locate(CentralLat, CentralLng);
		MainActivity activity = AppHost.launch();

		assertEquals(3, db().getAreas().size());
		// Districts of one group come once per district, the group is stored once.
		assertEquals(4, db().getDistrict18(null).size());
		assertEquals(6, db().getDistrict().size());
		assertEquals(4, db().getVenueTypes().size());
		assertEquals(3, db().getServiceProviders().size());
		assertEquals(12, db().getHotspots().size());
		// The download stores the server's table-update time under this key; later launches
		// compare against it.
		assertEquals("2026-12-01 09:30:00", PreferenceManager.getDefaultSharedPreferences(activity).getString("LastGetDataDateTime", null));

		Fragment fragment = AppHost.content(activity);
		assertTrue(fragment instanceof HotspotListWMapsFragment);
		List<String> names = names(activity);
		assertEquals(12, names.size());
		// Every row has a pin, with titles in the same order.
		assertEquals(names, pinTitles(fragment));
	}

	@Test
	public void storedDataIsDownloadedAgainOnlyWhenTheServerHasNewer() {
		AppHost.prepare("wifi");
		AppHost.launch();
		Context context = RuntimeEnvironment.getApplication();
		// addAreas leaves only this one area, as the count below shows.
		db().addAreas(new ArrayList<Area>(Arrays.asList(new Area(9, "Kept", "Kept", "Kept"))));

		// The stored time matches the server's, so this launch downloads nothing and the area
		// stays.
		AppHost.launch();
		assertEquals(1, db().getAreas().size());

		// An earlier stored time makes the server's data newer, so the next launch replaces the
		// areas with the server's three.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("LastGetDataDateTime", "2026-11-30 09:30:00").commit();
		AppHost.launch();
		assertEquals(3, db().getAreas().size());
	}

	/**
	 * On mobile data the app asks first. No keeps it offline, and with an empty database it shows
	 * the No data dialog. Yes downloads all twelve hotspots and shows the map list.
	 */
	@Test
	public void onMobileYesGoesOnlineAndNoStaysOffline() {
		AppHost.prepare("mobile");
		MainActivity declined = AppHost.launch();
		assertTrue(AppHost.texts(AppHost.shownDialog().getWindow().getDecorView()).contains("Mobile network"));
		((AlertDialog) AppHost.shownDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		assertFalse(declined.isOnline());
		assertTrue(AppHost.screen(declined).contains("Dialog: [No data"));

		MainActivity accepted = AppHost.launch();
		((AlertDialog) AppHost.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertTrue(accepted.isOnline());
		assertEquals(12, db().getHotspots().size());
		assertTrue(AppHost.content(accepted) instanceof HotspotListWMapsFragment);
	}

	/**
	 * The listeners the app has registered for GPS updates.
	 */
	private static List<LocationListener> gpsListeners() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		return shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER);
	}

	@Test
	public void aPausedAppTakesNoLocationUpdatesAndAsksAgainOnResume() {
		AppHost.prepare("mobile");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.settle();
		// Leaving the app closes the mobile prompt; that launches nothing.
		controller.pause();
		AppHost.settle();
		assertTrue(gpsListeners().isEmpty());
		// The prompt was closed without an answer, so no list fragment was added.
		assertNull(AppHost.content(controller.get()));

		controller.resume();
		AppHost.settle();
		((AlertDialog) AppHost.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertTrue(AppHost.content(controller.get()) instanceof HotspotListWMapsFragment);
		// After the prompt is accepted, two GPS listeners are registered; pausing removes every
		// one of them.
		assertEquals(2, gpsListeners().size());
		controller.pause();
		AppHost.settle();
		assertTrue(gpsListeners().isEmpty());
	}

	@Test
	public void offlineWithDataListsNearestFirstWithoutMap() {
		// The download runs before connectivity is set to none, so the offline launch finds data.
		AppHost.download();
		AppHost.prepare("none");
		AppHost.locate(CentralLat, CentralLng);
		MainActivity activity = AppHost.launch();

		Fragment fragment = AppHost.content(activity);
		assertEquals(HotspotListFragment.class, fragment.getClass());
		// The plain list's layout has no map view at all.
		assertNull(fragment.getView().findViewById(R.id.maps_hotspot_list));
		List<List<String>> rows = AppHost.rows(list(activity));
		// An offline row with a fix has three texts: name, venue type and distance.
		assertEquals(Arrays.asList("City Hall Public Library", "Public library", "360 m"), rows.get(0));
		// The farthest hotspot is shown in kilometres, for example "12.3 km" or "15 km".
		assertTrue(rows.get(11).get(2).matches("1\\d(\\.\\d)? km"));
		// A fix was given, so no No location dialog appears.
		assertNull(AppHost.shownDialog());
	}

	@Test
	public void aResumeWithAFixLeavesNoProgressDialogOpen() {
		AppHost.download();
		AppHost.prepare("none");
		AppHost.locate(CentralLat, CentralLng);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.settle();
		// Background work waits here, so the resume's reload and the fix's reload run side by side.
		List<Runnable> background = new ArrayList<Runnable>();
		// Tasks queue here instead of running inline, so the resume's and the fix's reloads are
		// both pending at once.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		controller.pause();
		controller.resume();
		AppHost.locate(CentralLat, CentralLng + 0.001);
		// Runs the queued tasks in rounds, settling after each round, until no task queues
		// another.
		while (!background.isEmpty()) {
			List<Runnable> due = new ArrayList<Runnable>(background);
			background.clear();
			due.forEach(Runnable::run);
			AppHost.settle();
		}
		assertEquals(12, names(controller.get()).size());
		// Neither reload may leave its progress dialog showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void withoutLocationTheListIsByNameAfterTheNoLocationDialog() {
		AppHost.download();
		AppHost.prepare("none");
		MainActivity activity = AppHost.launch();

		// Without any fix, the No location dialog is shown and the list still loads.
		assertTrue(AppHost.screen(activity).contains("Dialog: [No location"));
		List<String> names = names(activity);
		List<String> sorted = new ArrayList<String>(names);
		java.util.Collections.sort(sorted);
		assertEquals(12, names.size());
		// The rows are ordered by name and have no distance text.
		assertEquals(sorted, names);
		assertEquals(Arrays.asList("City Hall Public Library", "Public library"), AppHost.rows(list(activity)).get(0));
	}

	/**
	 * Sends the status straight to every registered GPS listener, then lets the resulting work
	 * run.
	 */
	private static void gpsStatus(int status) {
		for (LocationListener listener : gpsListeners()) {
			listener.onStatusChanged(LocationManager.GPS_PROVIDER, status, null);
		}
		AppHost.settle();
	}

	@Test
	public void offlineAGpsStatusOffAvailableShowsTheNoLocationDialog() {
		AppHost.download();
		AppHost.prepare("none");
		AppHost.locate(CentralLat, CentralLng);
		MainActivity activity = AppHost.launch();

		gpsStatus(LocationProvider.AVAILABLE);
		// AVAILABLE shows no dialog; OUT_OF_SERVICE shows the No location dialog.
		assertNull(AppHost.shownDialog());
		gpsStatus(LocationProvider.OUT_OF_SERVICE);
		assertTrue(AppHost.screen(activity).contains("Dialog: [No location"));
	}

	/**
	 * Opens the venue-type dialog from its label, checks the item at index, and confirms with OK.
	 */
	private static void chooseVenueType(MainActivity activity, int index) {
		AppHost.content(activity).getView().findViewById(R.id.txt_filter_venueType).performClick();
		AlertDialog dialog = (AlertDialog) AppHost.shownDialog();
		shadowOf(dialog.getListView()).performItemClick(index);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
	}

	@Test
	public void venueTypeFilterListsTheChosenTypesAndCancelKeepsThem() {
		AppHost.download();
		AppHost.prepare("none");
		AppHost.locate(CentralLat, CentralLng);
		MainActivity activity = AppHost.launch();

		// Index 3 is Park, the last of the four venue types. The parks come nearest first from
		// Central.
		chooseVenueType(activity, 3);
		List<String> parks = Arrays.asList("Hong Kong Park", "Kowloon Park", "Victoria Park", "Sha Tin Park");
		assertEquals(parks, names(activity));
		// The filter label now reads Park.
		assertTrue(AppHost.texts(AppHost.content(activity).getView()).contains("Park"));

		// A keyword search narrows the list; cancel returns to every park.
		shadowOf(activity).clickMenuItem(R.id.action_search);
		AppHost.settle();
		android.widget.EditText keyword = AppHost.content(activity).getView().findViewById(R.id.edittext_keyword);
		keyword.setText("Sha Tin");
		keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		AppHost.settle();
		assertEquals(Arrays.asList("Sha Tin Park"), names(activity));
		shadowOf(activity).clickMenuItem(R.id.action_cancel);
		AppHost.settle();
		assertEquals(parks, names(activity));
		// After the cancel, the search is cleared but the venue filter and its label are kept.
		assertTrue(AppHost.texts(AppHost.content(activity).getView()).contains("Park"));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void aTappedRowShowsItsDetailsInTheLocaleLanguage() {
		AppHost.download();
		AppHost.prepare("none");
		AppHost.locate(CentralLat, CentralLng);
		MainActivity activity = AppHost.launch();
		assertEquals("大會堂公共圖書館", names(activity).get(0));

		shadowOf(list(activity)).performItemClick(0);
		AppHost.settle();
		Fragment details = AppHost.content(activity);
		assertEquals(HotspotDetailsFragment.class, details.getClass());
		// The details show name, address, venue type and provider, in that order.
		assertEquals(Arrays.asList("大會堂公共圖書館", "中環愛丁堡廣場5號", "公共圖書館", "CityNet Free"), AppHost.texts(details.getView()));
	}

	/**
	 * Online, a row opens the details with a map preview. Tapping the preview opens a full map
	 * centred on the hotspot, with the my-location layer enabled.
	 */
	@Test
	public void onlineDetailsPreviewTheHotspotAndTheirMapOpensTheFullMap() {
		AppHost.prepare("wifi");
		AppHost.locate(CentralLat, CentralLng);
		MainActivity activity = AppHost.launch();

		shadowOf(list(activity)).performItemClick(0);
		AppHost.settle();
		Fragment details = AppHost.content(activity);
		assertEquals(HotspotDetailsWMapsFragment.class, details.getClass());
		assertEquals(Arrays.asList("City Hall Public Library", "5 Edinburgh Place, Central", "Public library", "CityNet Free"),
				AppHost.texts(details.getView()));
		GoogleMap preview = map(details, R.id.maps_hotspot_details);
		Marker pin = preview.getMarkers().get(0);
		assertEquals(1, preview.getMarkers().size());
		assertEquals(22.2819, pin.getPosition().latitude, 1e-9);
		// The preview's camera is aimed 0.005° of latitude south of the pin.
		assertEquals(pin.getPosition().latitude - 0.005, preview.getCameraPosition().target.latitude, 1e-9);

		preview.tap(pin.getPosition(), null);
		AppHost.settle();
		Fragment full = AppHost.content(activity);
		assertEquals(HotspotMapFragment.class, full.getClass());
		GoogleMap fullMap = map(full, R.id.maps_hotspot);
		assertEquals("City Hall Public Library", fullMap.getMarkers().get(0).getTitle());
		assertEquals(114.1617, fullMap.getCameraPosition().target.longitude, 1e-9);
		assertEquals(22.2819, fullMap.getCameraPosition().target.latitude, 1e-9);
		assertTrue(fullMap.isMyLocationEnabled());
	}

	/**
	 * Back returns to the map list: its kept view is reused, the venue label still reads All venue
	 * types, and the pins are drawn again to match the rows.
	 */
	@Test
	public void backFromTheDetailsShowsTheOnlineListWithItsPinsAgain() {
		AppHost.prepare("wifi");
		AppHost.locate(CentralLat, CentralLng);
		MainActivity activity = AppHost.launch();
		List<String> names = names(activity);

		shadowOf(list(activity)).performItemClick(0);
		AppHost.settle();
		activity.onBackPressed();
		AppHost.settle();

		Fragment fragment = AppHost.content(activity);
		assertTrue(fragment instanceof HotspotListWMapsFragment);
		assertEquals(names, names(activity));
		assertTrue(AppHost.texts(fragment.getView()).contains("All venue types"));
		assertEquals(names, pinTitles(fragment));
	}

	/**
	 * Losing the network during a pause swaps the map list for the plain list on resume. The first
	 * drawer item then also opens the plain list.
	 */
	@Test
	public void offlineAfterAResumeOrTheWiFiItemTheListHasNoMap() {
		AppHost.prepare("wifi");
		AppHost.locate(CentralLat, CentralLng);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.settle();
		MainActivity activity = controller.get();
		assertTrue(AppHost.content(activity) instanceof HotspotListWMapsFragment);

		controller.pause();
		AppHost.prepare("none");
		controller.resume();
		AppHost.settle();
		assertEquals(HotspotListFragment.class, AppHost.content(activity).getClass());
		assertEquals(12, names(activity).size());

		shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(0);
		AppHost.settle();
		assertEquals(HotspotListFragment.class, AppHost.content(activity).getClass());
		assertNull(AppHost.content(activity).getView().findViewById(R.id.maps_hotspot_list));
	}
}
