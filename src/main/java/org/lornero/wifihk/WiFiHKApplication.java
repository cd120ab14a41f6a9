/*
 * Sets up process-wide state when the app starts and hands out cached analytics trackers. onCreate
 * records the installed version name, turns online mode on at first launch, then picks the UI
 * locale: a stored value maps to Traditional Chinese, Simplified Chinese or English, and with none
 * stored one is derived from the device locale and saved. The chosen Locale is kept in a field
 * that onConfigurationChanged reapplies and both changeApplicationLocale overloads replace; they
 * rely on resources and locale_list set in onCreate.
 */
package org.lornero.wifihk;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;

public class WiFiHKApplication extends Application {
	private static final String PROPERTY_ID = "UA-00000000-0";
	private static final String Tag = "WiFiHKApplication";

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
	}

	/**
	 * Null until a locale is applied; while null, onConfigurationChanged leaves the system
	 * configuration alone.
	 */
	private Locale locale = null;
	private SharedPreferences settings = null;
	private Configuration config = null;
	private DisplayMetrics displayMetrics = null;
	private Resources resources = null;

	private String locale_name = null;

	private String[] locale_list = null;

	private String preferences_version_name = null;
	private String current_version_name = null;

	private boolean isFirstLaunch = true;

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {

		super.onCreate();

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		resources = this.getResources();
		config = resources.getConfiguration();
		displayMetrics = resources.getDisplayMetrics();
		locale_list = resources.getStringArray(R.array.preferences_entryvalues_list_locale);
		isFirstLaunch = settings
				.getBoolean(getString(R.string.preferences_key_isFirstLaunch), isFirstLaunch);
		locale_name = settings.getString(getString(R.string.preferences_key_locale), null);
		final SharedPreferences.Editor editor_version_name;

		try {

			current_version_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {

			preferences_version_name = settings.getString(getString(R.string.preferences_key_version),
					getString(R.string.preferences_key_version_default));

			// Writes only when the installed version differs from the stored one, so afterwards
			// the stored value matches the install.
			if (current_version_name == null || !current_version_name.contentEquals(preferences_version_name)) {

				if (current_version_name == null) {

					current_version_name = getString(R.string.preferences_key_version_default);

				}

				editor_version_name = settings.edit();
				editor_version_name.putString(getString(R.string.preferences_key_version),
						current_version_name);
				editor_version_name.commit();

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		Locale l = Locale.getDefault();
		String locale_language = l.getLanguage();
		String locale_country = l.getCountry();

		SharedPreferences.Editor editor = null;
		try {

			// Sets online mode on and clears the flag, so later starts skip this block.
			if (isFirstLaunch) {

				editor = settings.edit();
				editor.putBoolean(getString(R.string.preferences_key_isOnlineMode), true);
				editor.putBoolean(getString(R.string.preferences_key_isFirstLaunch), false);
				editor.commit();

			}

			if (locale_name == null) {

				// Only English or Chinese device languages get a locale from the country, which is
				// checked alone: zh-TW or en-TW store locale_list[1], zh-CN stores locale_list[2],
				// en-US stores locale_list[0]. This branch only saves the value; the locale field
				// stays null and the configuration is applied on the next process start.
				if (locale_language.contentEquals(Locale.ENGLISH.getLanguage())
						|| locale_language.contentEquals(Locale.CHINESE.getLanguage())){

					editor = settings.edit();

					if (locale_country.contentEquals(Locale.TRADITIONAL_CHINESE.getCountry())) {

						editor.putString(getString(R.string.preferences_key_locale), locale_list[1]);

					} else if (locale_country.contentEquals(Locale.SIMPLIFIED_CHINESE.getCountry())) {

						editor.putString(getString(R.string.preferences_key_locale), locale_list[2]);

					} else {

						editor.putString(getString(R.string.preferences_key_locale), locale_list[0]);

					}

					editor.commit();

				} else {

					// Any other device language, such as fr-FR, switches resources to English at
					// once and stores locale_list[0].
					locale = Locale.ENGLISH;
					Locale.setDefault(locale);
					config.locale = locale;
					resources.updateConfiguration(config, displayMetrics);

					editor = settings.edit();
					editor.putString(getString(R.string.preferences_key_locale), locale_list[0]);
					editor.commit();
				}

			} else {

				// Maps the stored value by position; any value other than locale_list[1] or
				// locale_list[2] gives English.
				if (locale_name.contentEquals(locale_list[1])) {

					locale = Locale.TRADITIONAL_CHINESE;

				} else if (locale_name.contentEquals(locale_list[2])) {

					locale = Locale.SIMPLIFIED_CHINESE;

				} else {
					
					locale = Locale.ENGLISH;
					
				}

				Locale.setDefault(locale);
				config.locale = locale;
				resources.updateConfiguration(config, displayMetrics);

			}

		} catch (Exception e) {

			// Any failure above resets to English and stores locale_list[0], so the next start
			// takes the stored-value branch.
			locale = Locale.ENGLISH;
			Locale.setDefault(locale);
			config.locale = locale;
			resources.updateConfiguration(config, displayMetrics);

			editor = settings.edit();
			editor.putString(getString(R.string.preferences_key_locale), locale_list[0]);
			editor.commit();

		}

	}

	/**
	 * Dispatch Google Analytics Tracker
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// APP_TRACKER uses PROPERTY_ID, GLOBAL_TRACKER uses global_tracker, and
			// ECOMMERCE_TRACKER falls through to app_tracker.
			Tracker t = trackerId == TrackerName.APP_TRACKER ? analytics.newTracker(PROPERTY_ID)
					: trackerId == TrackerName.GLOBAL_TRACKER ? analytics.newTracker(R.xml.global_tracker)
							: analytics.newTracker(R.xml.app_tracker);
			mTrackers.put(trackerId, t);

		}

		return mTrackers.get(trackerId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// A configuration change, such as rotation, rebuilds resources with the system locale, so
		// the locale chosen in onCreate or changeApplicationLocale is reapplied. While that field
		// is null, the system configuration is kept.
		if (locale != null) {

			try {

				resources = this.getResources();
				newConfig.locale = locale;
				Locale.setDefault(locale);
				DisplayMetrics displayMetrics = resources.getDisplayMetrics();
				resources.updateConfiguration(newConfig, displayMetrics);

			} catch (Exception e) {

				e.printStackTrace();

			}

		}

	}

	/**
	 * Change the application's default language
	 */
	public void changeApplicationLocale(String loc_name) {

		// Same mapping as onCreate: values other than locale_list[1] or locale_list[2] give
		// English. SettingsFragment calls this before relaunching MainActivity, which then
		// inflates with the new configuration.
		if (loc_name.contentEquals(locale_list[1])) {

			locale = Locale.TRADITIONAL_CHINESE;

		} else if (loc_name.contentEquals(locale_list[2])) {

			locale = Locale.SIMPLIFIED_CHINESE;

		} else {

			locale = Locale.ENGLISH;

		}

		Locale.setDefault(locale);
		Configuration config = resources.getConfiguration();
		config.locale = locale;

		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		getBaseContext().getResources().updateConfiguration(config, displayMetrics);

	}

	/**
	 * Change the application's default language
	 */
	public void changeApplicationLocale(Locale loc_locale) {

		// Takes a Locale directly, with no mapping; storing it in the field lets
		// onConfigurationChanged reapply it.
		locale = loc_locale;
		Locale.setDefault(loc_locale);
		Configuration config = resources.getConfiguration();
		config.locale = loc_locale;

		DisplayMetrics displayMetrics = resources.getDisplayMetrics();

		getBaseContext().getResources().updateConfiguration(config, displayMetrics);

	}

	public Locale getCurrentlocale() {

		// Every path above that applies a locale also sets the JVM default, so this reports the
		// app locale once one is applied.
		return Locale.getDefault();

	}
}
