/*
 * Drives MainActivity under Robolectric through AppHost. Each test prepares a network kind,
 * launches the activity, then clicks drawer rows, submenu rows or dialog buttons, or writes
 * preferences, and checks the screen text, the address the WebView loaded or the next started
 * intent. The helpers chain a drawer click to a list-fragment click and read back the loaded
 * address, so submenu checks compare against string resources. Every UI action is followed by
 * AppHost.settle before anything is read, and the server is started once before the first test.
 */
package org.lornero.wifihk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs of the start, the drawer's pages, the settings and the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Runs once for the class, so every test shares one server started before any of them.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/**
	 * Clicks a left-drawer row by position and settles so the replaced content fragment can be
	 * read. The first test asserts the English order: 0 WiFi, 1 User guide, 2 News and events, 3
	 * Settings.
	 */
	private static void openDrawerItem(MainActivity activity, int position) {
		shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(position);
		AppHost.settle();
	}

	/**
	 * The drawer row must show a ListFragment, and the clicked submenu row must show a
	 * WebFragment, or a cast fails. Returns the address last loaded into its webview, e.g.
	 * openSubmenu(a, 1, 1) gives the FAQ address resource.
	 */
	private static String openSubmenu(MainActivity activity, int drawerPosition, int row) {
		openDrawerItem(activity, drawerPosition);
		shadowOf(((ListFragment) AppHost.content(activity)).getListView()).performItemClick(row);
		AppHost.settle();
		WebFragment web = (WebFragment) AppHost.content(activity);
		return shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void offlineWithoutDataShowsDrawerAndNoDataDialogThatClosesTheApp() {
		// No network and no download, so there is no data and the no-data dialog appears; its OK
		// button must finish the activity.
		AppHost.prepare("none");
		MainActivity activity = AppHost.launch();

		assertTrue(activity.getActionBar().isShowing());
		assertTrue(AppHost.screen(activity).contains("Drawer: [WiFi, User guide, News and events, Settings]"));
		Dialog dialog = AppHost.shownDialog();
		assertEquals(Arrays.asList("No data", activity.getString(R.string.dialog_no_data_message), "OK"),
				AppHost.texts(dialog.getWindow().getDecorView()));
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * The zh-rCN qualifier is the system locale when the application starts, so the defaults read
	 * below come from it: Locale is zh_CN and online mode is true.
	 */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void localeIsDerivedFromTheSystemAndFirstLaunchGoesOnline() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("zh_CN", settings.getString("Locale", null));
		assertTrue(settings.getBoolean("IsOnlineMode", false));

		// Data is downloaded first, so the location dialog appears in place of the no-data dialog
		// seen in the first test.
		AppHost.download();
		AppHost.prepare("none");
		MainActivity activity = AppHost.launch();
		assertTrue(AppHost.screen(activity).contains("Drawer: [Wi-Fi 热点, 使用指南, 新闻及活动, 设置]"));
		assertTrue(AppHost.screen(activity).contains("Dialog: [无法获取位置, 无法获取你的位置。热点按名称排列。, 确定]"));
	}

	@Test
	public void theLanguageChosenInSettingsShowsInTheRelaunchedScreen() {
		AppHost.download();
		AppHost.prepare("none");
		MainActivity activity = AppHost.launch();
		// With Settings shown, the Locale write below starts MainActivity again, and that started
		// intent is built into a fresh activity.
		openDrawerItem(activity, 3);
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("Locale", "zh_TW").commit();

		MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		AppHost.settle();
		assertTrue(AppHost.screen(relaunched).contains("Drawer: [Wi-Fi 熱點, 使用指南, 新聞及活動, 設定]"));
		assertTrue(AppHost.texts(AppHost.content(relaunched).getView()).contains("所有場地類型"));
	}

	@Test
	public void savedLocaleIsAppliedAtStart() {
		WiFiHKApplication application = (WiFiHKApplication) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(application).edit().putString("Locale", "zh_TW").commit();
		// onCreate is called again by hand so the application rereads the Locale written just
		// before; zh_TW then maps to Locale.TRADITIONAL_CHINESE on both the application and its
		// resource configuration.
		application.onCreate();
		assertEquals(Locale.TRADITIONAL_CHINESE, application.getCurrentlocale());
		assertEquals(Locale.TRADITIONAL_CHINESE, application.getResources().getConfiguration().locale);
	}

	@Test
	public void userGuideOpensInstructionsAndFaq() {
		AppHost.prepare("none");
		MainActivity activity = AppHost.launch();
		// User guide rows 0 and 1 map to the instructions and FAQ address resources.
		assertEquals(activity.getString(R.string.url_web_instructions), openSubmenu(activity, 1, 0));
		assertEquals(activity.getString(R.string.url_web_faq), openSubmenu(activity, 1, 1));
	}

	@Test
	public void newsListsFourPagesOfflineAndSixOnline() {
		// Offline the news list has four rows, with joining at row 2 and contact at row 3. Online
		// it has six, with press release at 2, news and events at 3 and contact moved to 5.
		AppHost.prepare("none");
		MainActivity offline = AppHost.launch();
		assertEquals(offline.getString(R.string.url_web_joining_wifi_hk), openSubmenu(offline, 2, 2));
		openDrawerItem(offline, 2);
		assertEquals(4, ((ListFragment) AppHost.content(offline)).getListAdapter().getCount());
		assertEquals(offline.getString(R.string.url_web_contact), openSubmenu(offline, 2, 3));

		AppHost.prepare("wifi");
		MainActivity online = AppHost.launch();
		openDrawerItem(online, 2);
		assertEquals(6, ((ListFragment) AppHost.content(online)).getListAdapter().getCount());
		assertEquals(online.getString(R.string.url_web_press_release), openSubmenu(online, 2, 2));
		assertEquals(online.getString(R.string.url_web_news_event), openSubmenu(online, 2, 3));
		assertEquals(online.getString(R.string.url_web_contact), openSubmenu(online, 2, 5));
	}

	@Test
	public void webLinksOpenChoosers() {
		AppHost.prepare("none");
		MainActivity activity = AppHost.launch();
		// Any news page gives a WebFragment whose WebViewClient can be called directly.
		openSubmenu(activity, 2, 0);
		WebView webView = AppHost.content(activity).getView().findViewById(R.id.webview);
		android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

		// A mailto link is taken over (true) and becomes a chooser wrapping ACTION_SEND with the
		// address as the first EXTRA_EMAIL entry.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@example.org"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("info@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// An http link is also taken over instead of loading in place, and becomes a chooser
		// wrapping ACTION_VIEW with the same address.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.org/page"));
		Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/page", view.getDataString());
	}

	/** A rotation, as the system does it: resources rebuilt with the system's English, then the callback. */
	private static void rotate(WiFiHKApplication application) {
		// Copies the current configuration so only locale and orientation change.
		// updateConfiguration runs before onConfigurationChanged, so resources are reset to
		// English first, and the assertions after each rotate check that the application puts its
		// own locale back.
		Configuration rotated = new Configuration(application.getResources().getConfiguration());
		rotated.setLocale(Locale.ENGLISH);
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		application.getResources().updateConfiguration(rotated, null);
		application.onConfigurationChanged(rotated);
	}

	@Test
	public void changingLanguageOrOnlineModeRelaunchesMainActivity() {
		AppHost.prepare("none");
		MainActivity activity = AppHost.launch();
		openDrawerItem(activity, 3);
		assertTrue(AppHost.content(activity) instanceof SettingsFragment);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

		// A Locale write while Settings is shown starts MainActivity with
		// FLAG_ACTIVITY_CLEAR_TASK, and the application's current locale becomes zh_CN at once.
		settings.edit().putString("Locale", "zh_CN").commit();
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		WiFiHKApplication application = (WiFiHKApplication) activity.getApplication();
		assertEquals(Locale.SIMPLIFIED_CHINESE, application.getCurrentlocale());
		rotate(application);
		assertEquals(Locale.SIMPLIFIED_CHINESE, application.getResources().getConfiguration().locale);
		// changeApplicationLocale replaces the kept locale, so the next rotation restores
		// Traditional rather than Simplified Chinese.
		application.changeApplicationLocale(Locale.TRADITIONAL_CHINESE);
		rotate(application);
		assertEquals(Locale.TRADITIONAL_CHINESE, application.getResources().getConfiguration().locale);

		// Turning online mode off starts MainActivity again as well.
		settings.edit().putBoolean("IsOnlineMode", false).commit();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void errorDialogFragmentShowsTheDialogHandedIn() {
		AppHost.prepare("none");
		MainActivity activity = AppHost.launch();
		// The fragment is given a ready dialog rather than building one, and the test checks that
		// this same dialog shows.
		AlertDialog handedIn = new AlertDialog.Builder(activity).setMessage("Play services missing").create();
		ErrorDialogFragment fragment = new ErrorDialogFragment();
		fragment.setDialog(handedIn);
		fragment.show(activity.getSupportFragmentManager(), ErrorDialogFragment.FragmentTag);
		AppHost.settle();
		assertTrue(handedIn.isShowing());
	}
}
