/*
 * Walks MainActivity's search screens. The search menu item opens SearchAreaFragment, an area row
 * opens SearchDistrict18Fragment, a group row opens SearchDistrictFragment, and a district row
 * opens a hotspot list: HotspotListWMapsFragment with network "wifi", HotspotListFragment with
 * "none". Each test starts from downloaded data and a fixed location, then clicks menu items, list
 * rows or the keyword field's search action, settling after each step. The keyword search and the
 * cancel item are checked on every level, and cancel returns to the whole list of twelve hotspots.
 */
package org.lornero.wifihk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search by area, district18 group, district and keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Started once, before any test's start() downloads.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/**
	 * Every test downloads before launching so the lists have data. The network kind decides which
	 * hotspot list fragment appears, and the location is the same point RunApp uses by default.
	 */
	private static MainActivity start(String network) {
		AppHost.download();
		AppHost.prepare(network);
		AppHost.locate(22.2819, 114.1582);
		return AppHost.launch();
	}

	private static void menu(MainActivity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		AppHost.settle();
	}

	/**
	 * Reads the names in a list of the current content fragment, which must already have its view;
	 * callers settle first.
	 */
	private static List<String> rows(MainActivity activity, int listId) {
		return AppHost.names((ListView) AppHost.content(activity).getView().findViewById(listId));
	}

	private static void tap(MainActivity activity, int listId, int position) {
		shadowOf((ListView) AppHost.content(activity).getView().findViewById(listId)).performItemClick(position);
		AppHost.settle();
	}

	/**
	 * Sets the keyword and fires IME_ACTION_SEARCH, as the keyboard's search key would, on
	 * whichever search fragment is showing.
	 */
	private static void search(MainActivity activity, String keyword) {
		EditText editText = AppHost.content(activity).getView().findViewById(R.id.edittext_keyword);
		editText.setText(keyword);
		editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.settle();
	}

	/**
	 * The first text under txt_title, e.g. the area or group just tapped.
	 */
	private static String title(MainActivity activity) {
		return AppHost.texts(AppHost.content(activity).getView().findViewById(R.id.txt_title)).get(0);
	}

	/** Search, first area, first group: the districts of Central and Western. */
	private static void openDistricts(MainActivity activity) {
		menu(activity, R.id.action_search);
		tap(activity, R.id.listview_area, 0);
		tap(activity, R.id.listview_district, 0);
	}

	/**
	 * Checks both the fragment class and the exact names in order.
	 */
	private static void assertList(MainActivity activity, Class<? extends Fragment> type, String... names) {
		assertEquals(type, AppHost.content(activity).getClass());
		assertEquals(Arrays.asList(names), rows(activity, R.id.listview_hotspot));
	}

	@Test
	public void areaGroupAndDistrictLeadToTheDistrictsHotspots() {
		MainActivity activity = start("none");
		menu(activity, R.id.action_search);
		assertTrue(AppHost.content(activity) instanceof SearchAreaFragment);
		assertEquals(Arrays.asList("Hong Kong Island", "Kowloon", "New Territories"), rows(activity, R.id.listview_area));

		tap(activity, R.id.listview_area, 0);
		assertTrue(AppHost.content(activity) instanceof SearchDistrict18Fragment);
		assertEquals("Hong Kong Island", title(activity));
		assertEquals(Arrays.asList("Central and Western", "Wan Chai"), rows(activity, R.id.listview_district));

		tap(activity, R.id.listview_district, 0);
		assertTrue(AppHost.content(activity) instanceof SearchDistrictFragment);
		assertEquals("Central and Western", title(activity));
		assertEquals(Arrays.asList("Central", "Sheung Wan"), rows(activity, R.id.listview_district));

		// District row 1, Sheung Wan, gives its two hotspots in the list without a map.
		tap(activity, R.id.listview_district, 1);
		assertList(activity, HotspotListFragment.class, "Western Market", "Sheung Wan Civic Centre");
	}

	@Test
	public void onlineTheDistrictOpensTheListWithMap() {
		MainActivity activity = start("wifi");
		openDistricts(activity);
		// With network "wifi" the same path ends in the list with the map; district 0 is Central.
		tap(activity, R.id.listview_district, 0);
		assertList(activity, HotspotListWMapsFragment.class, "City Hall Public Library", "Hong Kong Park");
	}

	@Test
	public void aKeywordOnEverySearchScreenFiltersTheList() {
		MainActivity activity = start("none");
		menu(activity, R.id.action_search);
		// On the area screen the keyword alone narrows the list, here to two hotspots.
		search(activity, "Sha Tin");
		assertList(activity, HotspotListFragment.class, "Sha Tin Park", "Sha Tin Town Hall");

		// Cancel first, so the next search item starts again at the area screen.
		menu(activity, R.id.action_cancel);
		menu(activity, R.id.action_search);
		tap(activity, R.id.listview_area, 1);
		// Area 1 is tapped, yet the result also holds Western Market, a Hong Kong Island hotspot,
		// so the keyword is matched over all hotspots, not only the chosen area.
		search(activity, "Market");
		assertList(activity, HotspotListFragment.class, "Western Market", "Fa Yuen Street Market");

		menu(activity, R.id.action_cancel);
		openDistricts(activity);
		// An empty keyword filters nothing and gives all twelve hotspots.
		search(activity, "");
		assertEquals(12, rows(activity, R.id.listview_hotspot).size());
	}

	@Test
	public void cancelOnEverySearchScreenReturnsToTheWholeList() {
		MainActivity activity = start("wifi");
		menu(activity, R.id.action_search);
		// Cancel straight from the area screen gives the whole list, with the map because the
		// network is "wifi".
		menu(activity, R.id.action_cancel);
		assertEquals(HotspotListWMapsFragment.class, AppHost.content(activity).getClass());
		assertEquals(12, rows(activity, R.id.listview_hotspot).size());

		menu(activity, R.id.action_search);
		tap(activity, R.id.listview_area, 0);
		menu(activity, R.id.action_cancel);
		assertEquals(12, rows(activity, R.id.listview_hotspot).size());

		openDistricts(activity);
		menu(activity, R.id.action_cancel);
		assertEquals(HotspotListWMapsFragment.class, AppHost.content(activity).getClass());
		assertEquals(12, rows(activity, R.id.listview_hotspot).size());
	}
}
