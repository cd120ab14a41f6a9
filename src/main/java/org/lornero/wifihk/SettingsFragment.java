/*
 * Shows the preference screen from R.xml.preferences and reacts when preferences are written.
 * onCreate reads the stored locale, registers a change listener that onDestroy removes, and sends
 * an analytics screen view; onCreateView then titles the language entry from that locale. A locale
 * change makes WiFiHKApplication switch locale, and a locale or online-mode change restarts
 * MainActivity in a fresh task. The host must be MainActivity, since getActivity is cast to it.
 */
package org.lornero.wifihk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.lornero.wifihk.utilities.Log;

public class SettingsFragment extends PreferenceFragment {
	private static final String GAScreenName = "SettingsPage";
	public static final String FragmentTag = "SettingsFragment";
	private static final String Tag = "SettingsFragment";

	private SharedPreferences settings;
	/**
	 * Held in a field because unregistering needs the same instance that onCreate registered.
	 */
	private SettingsFragment.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener;
	private ListPreference listPreference_language;

	/**
	 * Locale values in resource order: index 0 is the fallback when nothing is stored, and indexes
	 * 1 and 2 get their own titles in onCreateView.
	 */
	private String[] locale_list;
	private String locale;

	private MainActivity mainActivity;

	private boolean isOnlineMode = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mainActivity = (MainActivity) getActivity();
		settings = PreferenceManager.getDefaultSharedPreferences(mainActivity);
		mOnSharedPreferenceChangeListener = new OnSharedPreferenceChangeListener();
		locale_list = getResources().getStringArray(R.array.preferences_entryvalues_list_locale);

		isOnlineMode = settings.getBoolean(getString(R.string.preferences_key_isOnlineMode), true);
		// Falls back to locale_list[0], so onCreateView never compares against null.
		locale = settings.getString(getString(R.string.preferences_key_locale), locale_list[0]);
		addPreferencesFromResource(R.xml.preferences);

		// From here until onDestroy, every write to the default preferences, including those this
		// screen makes, reaches the listener.
		settings.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);

		// Get tracker.
		Tracker t = ((WiFiHKApplication) mainActivity.getApplication())
				.getTracker(WiFiHKApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(GAScreenName);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());

	}
	
	@Override
	public void onDestroy() {
		settings.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
		super.onDestroy();
	}

    @Override
	public void onStart() {
		super.onStart();
		// Reports the hosting activity to the analytics library; onStop makes the matching stop
		// call.
		GoogleAnalytics.getInstance(mainActivity).reportActivityStart(mainActivity); // GA
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(mainActivity).reportActivityStop(mainActivity); // GA
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d(Tag, "onCreateView");

		View view = super.onCreateView(inflater, container, savedInstanceState);

		try {

			Resources resources = mainActivity.getResources();

			listPreference_language = (ListPreference) findPreference(getString(R.string.preferences_key_locale));

			String[] locale_value_list = resources.getStringArray(R.array.preferences_entryvalues_list_locale);
			String[] locale_entries_list = resources.getStringArray(R.array.preferences_entries_list_locale);

			// Maps the value to its display entry by position: value 1 gives entry 1, value 2
			// gives entry 2, and value 0 or any unknown value gives entry 0. Both arrays must
			// share order and hold at least three items, or the exception is caught and the XML
			// title stays.
			if (locale.contentEquals(locale_value_list[1])) {

				listPreference_language.setTitle(locale_entries_list[1]);

			} else if (locale.contentEquals(locale_value_list[2])) {

				listPreference_language.setTitle(locale_entries_list[2]);

			} else {

				listPreference_language.setTitle(locale_entries_list[0]);

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return view;

	}

	private class OnSharedPreferenceChangeListener implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			Log.d(Tag, "onSharedPreferenceChanged");

			try {

				// Applies the new locale to the app's resources before the relaunch below, so the
				// new MainActivity inflates in it.
				if (key.contentEquals(mainActivity.getString(R.string.preferences_key_locale))) {

					WiFiHKApplication mWiFiHKApplication = (WiFiHKApplication) mainActivity.getApplication();
					mWiFiHKApplication.changeApplicationLocale(sharedPreferences.getString(
							getString(R.string.preferences_key_locale), locale_list[0]));

				}

			} catch (Exception e) {

				e.printStackTrace();

			}
			try {

				if (key.contentEquals(mainActivity.getString(R.string.preferences_key_locale))
						|| key.contentEquals(mainActivity.getString(R.string.preferences_key_isOnlineMode))) {

					Log.d(Tag, "preferences_key_locale or preferences_key_isOnlineMode");
					Intent relaunchIntent = new Intent(mainActivity, MainActivity.class);

					// CLEAR_TASK with NEW_TASK wipes the current task and makes the new
					// MainActivity its root, so no screen built with the old locale or mode
					// survives.
					relaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					relaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					relaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mainActivity.startActivity(relaunchIntent);

					if (mainActivity.isFinishing()) {
						mainActivity.finish();
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	};
}
