/*
 * Checks the local database against data fetched from the portal server. Each test starts from a
 * freshly downloaded database over a wifi connection. It then exercises DBUtil's search filters,
 * ordering and lookups, CheckDataAsyncTask's rule on empty tables, and EndPoints' page fetch. The
 * server is started once for the class, and the download runs before every test, so every test
 * begins with all six tables filled. Results are compared as lists of hotspot names in the locale
 * of the query.
 */
package org.lornero.wifihk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lornero.wifihk.server.API;
import org.lornero.wifihk.server.EndPoints;
import org.lornero.wifihk.utilities.CheckDataAsyncTask;
import org.lornero.wifihk.utilities.DBUtil;
import org.lornero.wifihk.utilities.District;
import org.lornero.wifihk.utilities.Hotspot;
import org.lornero.wifihk.utilities.UpdateHotspotsDistanceAsyncTask;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database's queries and rules, and the server calls they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * The application context, set again before each test; the distance task runs against it.
	 */
	private Context context;
	/**
	 * Used both for queries and, in the check-data test, for deleting whole tables.
	 */
	private DBUtil db;

	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/**
	 * prepare runs background tasks inline on the main thread, so the download has finished before
	 * the test body starts.
	 */
	@Before
	public void download() {
		context = RuntimeEnvironment.getApplication();
		db = new DBUtil(context);
		AppHost.prepare("wifi");
		AppHost.download();
	}

	/**
	 * Wraps getHotspotsBySearch, which takes ArrayLists: each filter list is copied, and a null
	 * filter stays null. A null result, which the query returns when nothing matches, is passed
	 * through as null rather than as an empty list. Names come in Traditional Chinese for that
	 * locale and in English for every other locale.
	 */
	private List<String> search(List<String> districts, List<String> providers, List<String> venueTypes, String keyword,
			double lat, double lng, Locale locale) {
		List<String> names = new ArrayList<String>();
		ArrayList<Hotspot> hotspots = db.getHotspotsBySearch(districts == null ? null : new ArrayList<String>(districts),
				providers == null ? null : new ArrayList<String>(providers),
				venueTypes == null ? null : new ArrayList<String>(venueTypes), keyword, lat, lng, locale);
		if (hotspots == null) {
			return null;
		}
		for (Hotspot hotspot : hotspots) {
			names.add(locale.equals(Locale.TRADITIONAL_CHINESE) ? hotspot.getLocationNameTC() : hotspot.getLocationNameEN());
		}
		return names;
	}

	/**
	 * Keyword-only search with no location (0, 0) and English names.
	 */
	private List<String> byName(String keyword) {
		return search(null, null, null, keyword, 0, 0, Locale.ENGLISH);
	}

	@Test
	public void searchFiltersByDistrictProviderAndVenueType() {
		// Several ids of one filter are unioned: districts 1 and 5 give the two hotspots of each.
		// Filters of different kinds intersect: district 1, provider PEAK and venue type PARK
		// leave only Hong Kong Park, which is in both of the first two lists.
		assertEquals(Arrays.asList("City Hall Public Library", "Hong Kong Park"), search(Arrays.asList("1"), null, null, null, 0, 0, Locale.ENGLISH));
		assertEquals(Arrays.asList("City Hall Public Library", "Fa Yuen Street Market", "Hong Kong Park", "Mong Kok Community Hall"),
				search(Arrays.asList("1", "5"), null, null, null, 0, 0, Locale.ENGLISH));
		assertEquals(Arrays.asList("Fa Yuen Street Market", "Hong Kong Park", "Sha Tin Park", "Victoria Park"),
				search(null, Arrays.asList("PEAK"), null, null, 0, 0, Locale.ENGLISH));
		assertEquals(Arrays.asList("Hong Kong Park"), search(Arrays.asList("1"), Arrays.asList("PEAK"), Arrays.asList("PARK"), null, 0, 0, Locale.ENGLISH));
		// A combination that matches no row yields null, not an empty list.
		assertNull(search(Arrays.asList("6"), null, Arrays.asList("LIB"), null, 0, 0, Locale.ENGLISH));
	}

	@Test
	public void keywordMatchesNamesAddressesDistrictsAndVenueTypes() {
		// "Edinburgh" appears only in City Hall Public Library's address, so addresses are
		// searched as well as names.
		assertEquals(Arrays.asList("City Hall Public Library"), byName("Edinburgh"));
		// A Chinese keyword finds hotspots whose English names it does not contain, so the Chinese
		// columns are matched too.
		assertEquals(Arrays.asList("Kowloon Park", "Tsim Sha Tsui Public Library"), byName("九龍公園"));
		assertEquals(Arrays.asList("Fa Yuen Street Market", "Mong Kok Community Hall"), byName("Mong Kok"));
		// This is the Traditional Chinese venue type name of HS008, as storedDataIsReadBack shows;
		// it matches three community venues.
		assertEquals(Arrays.asList("Mong Kok Community Hall", "Sha Tin Town Hall", "Sheung Wan Civic Centre"), byName("社區中心"));
		// A keyword and a district filter apply together.
		assertEquals(Arrays.asList("Victoria Park"), search(Arrays.asList("3"), null, null, "park", 0, 0, Locale.ENGLISH));
		assertNull(byName("Lantau"));
	}

	@Test
	public void searchOrdersByStoredDistanceWithALocationAndByNameInTheLocaleWithout() {
		// The task stores each hotspot's distance from a point near Sha Tin. The search then
		// orders by that stored distance, not by the lat and lng passed to it.
		new UpdateHotspotsDistanceAsyncTask(context, new UpdateHotspotsDistanceAsyncTask.OnUpdateHotspotsDistanceCompletedListener() {
			@Override
			public void onUpdateHotspotsDistanceCompleted(boolean isUpdated) {
				assertTrue(isUpdated);
			}
		}).execute(new LatLng(22.3820, 114.1880));
		// Runs the task and its completion callback, so the assertion inside the listener is
		// reached before the search.
		AppHost.settle();
		List<String> nearest = search(null, null, null, null, 22.3820, 114.1880, Locale.ENGLISH);
		assertEquals(Arrays.asList("Sha Tin Town Hall", "Sha Tin Park", "Fa Yuen Street Market"), nearest.subList(0, 3));
		// Index 11 is the last of the twelve hotspots, the farthest from Sha Tin.
		assertEquals("Hong Kong Park", nearest.get(11));

		// With no location, the rows are ordered by the name in the query's locale. They must
		// match Collections.sort, which compares UTF-16 code units.
		List<String> traditional = search(null, null, null, null, 0, 0, Locale.TRADITIONAL_CHINESE);
		List<String> sorted = new ArrayList<String>(traditional);
		Collections.sort(sorted);
		assertEquals(sorted, traditional);
		assertEquals("上環文娛中心", traditional.get(0));
	}

	@Test
	public void checkDataNeedsRowsInEverySixTables() {
		// A one-slot array lets the anonymous listener hand its result back to the test.
		final Boolean[] hasData = new Boolean[1];
		CheckDataAsyncTask.OnCheckDataCompletedListener listener = new CheckDataAsyncTask.OnCheckDataCompletedListener() {
			@Override
			public void onCheckDataCompleted(Boolean result) {
				hasData[0] = result;
			}
		};
		new CheckDataAsyncTask(listener).execute(db);
		AppHost.settle();
		assertTrue(hasData[0]);
		// Each table is emptied on its own, and the data is downloaded again after each check. A
		// false result therefore proves that one empty table is enough to fail the check.
		for (String table : Arrays.asList("areas", "district18s", "districts", "venue_types", "service_providers", "hotspots")) {
			db.getWritableDatabase().delete(table, null, null);
			new CheckDataAsyncTask(listener).execute(db);
			AppHost.settle();
			assertEquals(table, false, hasData[0]);
			AppHost.download();
		}
	}

	@Test
	public void storedDataIsReadBack() {
		// Looking up by id also resolves the linked provider, district and venue type.
		Hotspot hotspot = db.getHotspotByID("HS008");
		assertEquals("Mong Kok Community Hall", hotspot.getLocationNameEN());
		assertEquals("Harbour Wireless", hotspot.getServiceProvider().getServiceProviderNameEN());
		assertEquals("Mong Kok", hotspot.getDistrict().getDistrictEN());
		assertEquals("社區中心", hotspot.getVenueType().getVenueTypeNameTC());
		assertEquals(22.3193, hotspot.getLatitude(), 1e-9);
		assertNull(db.getHotspotByID("HS999"));

		assertEquals("help@harbour.example", db.getServiceProviderById("HARBOUR").getEmail());
		assertEquals("Park", db.getVenueTypeById("PARK").getVenueTypeNameEN());
		// District18 rows of area 1 come back in this order.
		assertEquals(Arrays.asList("Central and Western", "Wan Chai"), Arrays.asList(
				db.getDistrict18ByAreaID(1, Locale.ENGLISH).get(0).getDistrict18EN(), db.getDistrict18ByAreaID(1, Locale.ENGLISH).get(1).getDistrict18EN()));
		List<String> kowloon = new ArrayList<String>();
		for (District district : db.getDistrictByAreaID(2, Locale.ENGLISH)) {
			kowloon.add(district.getDistrictEN());
		}
		assertEquals(Arrays.asList("Mong Kok", "Tsim Sha Tsui"), kowloon);
		// District18 id 3 groups two districts.
		assertEquals(2, db.getDistrictByDistrict18ID(3).size());
	}

	@Test
	public void getWebStringReturnsThePageText() {
		// Returns the raw JSON text of the area endpoint, including its Chinese names.
		String page = EndPoints.GetWebString(API.GetArea);
		assertTrue(page.startsWith("{\"Result\":[{"));
		assertTrue(page.contains("香港島"));
		// A page the server does not have gives null.
		assertNull(EndPoints.GetWebString(API.Server + "/en/Hotspot/Missing"));
	}
}
