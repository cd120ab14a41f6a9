/*
 * Shows the District18 entries of the Area passed in the fragment arguments, loaded from the local
 * database off the main thread, with labels in the app's current locale. onCreate reads the Area
 * and the venue-type flags and builds the adapter over an empty list; onCreateView binds the
 * views, sets the title and starts the load task, whose result is copied into that same list.
 * Tapping a row opens SearchDistrictFragment with that District18 and the same flags. A keyword
 * search or the cancel menu item opens the hotspot list, with the map version chosen by the online
 * state read in onCreate. Every navigation replaces the content frame, adds a back-stack entry and
 * runs at once.
 */
package org.lornero.wifihk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

import org.lornero.wifihk.utilities.Area;
import org.lornero.wifihk.utilities.DBUtil;
import org.lornero.wifihk.utilities.District18;

public class SearchDistrict18Fragment extends Fragment {

    private static final String Tag = "SearchDistrict18Fragment";
    /**
     * Sent as the analytics screen name in onCreate; SearchDistrictFragment uses the same value,
     * so both pages report as one screen.
     */
    private static final String GAScreenName = "SearchPage";

    public static final String FragmentTag = "SearchDistrict18Fragment";

    public static final String ArgumentKeyArea = "Area";
    /**
     * Must keep the same string as SearchDistrictFragment.ArgumentKeyIsVenueTypeSelecteds, because
     * the flags are put under this class's constant but read back there under that one.
     */
    public static final String ArgumentKeyIsVenueTypeSelecteds = "IsVenueTypeSelecteds";

    private MainActivity mainActivity;
    private Bundle args;
    private Locale currentLocale;
    private FragmentManager fragmentManager;
    /**
     * Read once in onCreate and never refreshed, so cancel, search and row taps all follow the
     * connectivity seen when the fragment was created.
     */
    private boolean isOnline;

    private DBUtil dBUtil;
    /**
     * This exact list object is held by district18Adapter, so the load task clears and refills it
     * instead of assigning a new list.
     */
    private ArrayList<District18> district18s;
    private District18Adapter district18Adapter;

    private Area area;
    /**
     * Passed on unchanged to each fragment opened from here; stays null when the argument is
     * absent, because Bundle.getBooleanArray returns null for a missing key.
     */
    private boolean[] isVenueTypeSelecteds;

    // UI
    private EditText edittext_keyword;
    private ListView listview_district;
    private TextView txt_title;

    public SearchDistrict18Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity must be a MainActivity; any other host fails this cast in onCreate.
        mainActivity = (MainActivity) getActivity();
        WiFiHKApplication application = (WiFiHKApplication) mainActivity.getApplication();
        currentLocale = application.getCurrentlocale();
        fragmentManager = mainActivity.getSupportFragmentManager();
        isOnline = mainActivity.isOnline();

        // 初始化
        dBUtil = new DBUtil(mainActivity);
        // Can be null when the fragment was created without setArguments; both reads below then
        // throw inside their try blocks and leave area and the flags null.
        args = getArguments();

        try {
            // With area left null, the title and load in onCreateView throw inside their own try,
            // so the list stays empty.
            area = (Area) args.getSerializable(ArgumentKeyArea);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isVenueTypeSelecteds = args.getBooleanArray(ArgumentKeyIsVenueTypeSelecteds);
        } catch (Exception e) {
        }

        district18s = new ArrayList<District18>();
        // Built before any view exists so onCreateView can attach it straight away, and the task's
        // later result shows through notifyDataSetChanged.
        district18Adapter = new District18Adapter(mainActivity, R.layout.layout_listitem_search_district, district18s);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        // GA
        Tracker tracker = ((WiFiHKApplication) mainActivity.getApplication()).getTracker(WiFiHKApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(GAScreenName);
        // Each creation of the fragment sends one screen-view hit that starts a new analytics
        // session.
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop, so each start and stop of this fragment is
        // reported as the activity starting and stopping.
        GoogleAnalytics.getInstance(mainActivity).reportActivityStart(mainActivity);
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(mainActivity).reportActivityStop(mainActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_district, container, false);

        // UI
        edittext_keyword = (EditText) rootView.findViewById(R.id.edittext_keyword);
        listview_district = (ListView) rootView.findViewById(R.id.listview_district);
        txt_title = (TextView) rootView.findViewById(R.id.txt_title);

        try {
            edittext_keyword.setOnEditorActionListener(new OnSearchActionListener());

            listview_district.setAdapter(district18Adapter);
            listview_district.setOnItemClickListener(new OnDistrict18ClickListener());

            // Exact Locale equality: only zh_TW and zh_CN pick the Chinese names; any other
            // locale, for example zh_HK or plain zh, falls through to the English name.
            if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
                txt_title.setText(area.getAreaTC());
            } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                txt_title.setText(area.getAreaSC());
            } else {
                txt_title.setText(area.getAreaEN());
            }

            // 執行AsyncTask init data
            GetDistrict18AsyncTask getDistrict18AsyncTask = new GetDistrict18AsyncTask();
            // Each onCreateView starts a new load, so coming back from the back stack queries the
            // database again; the area id is the task's only parameter.
            getDistrict18AsyncTask.execute(area.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * CREATE MENU
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops items added by the activity or earlier fragments, so only the
        // search menu's items show.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the cancel item is handled here; for it and every other item the superclass
            // result is returned.
            case R.id.action_cancel:
                FragmentTransaction wifiFragmentTransaction = fragmentManager.beginTransaction();

                // The hotspot list opened here gets no arguments, unlike the keyword search, which
                // passes a keyword and the flags.
                if (isOnline) { // 連網
                    HotspotListWMapsFragment hotspotListWMapsFragment = new HotspotListWMapsFragment();
                    wifiFragmentTransaction.replace(R.id.content_frame, hotspotListWMapsFragment, "HotspotListWMapsFragment");
                } else { // 離線
                    HotspotListFragment hotspotListFragment = new HotspotListFragment();
                    wifiFragmentTransaction.replace(R.id.content_frame, hotspotListFragment, "HotspotListFragment");
                }

                wifiFragmentTransaction.addToBackStack(null);
                wifiFragmentTransaction.commit();
                // Runs the committed replace at once rather than waiting for the main thread's
                // next pass.
                fragmentManager.executePendingTransactions();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hidden on both pause and resume so the keyboard is not left open when leaving or coming
        // back to this page.
        hideSoftKeyboard(edittext_keyword);
    }

    @Override
    public void onResume() {
        super.onResume();

        hideSoftKeyboard(edittext_keyword);
    }

    // 隱藏輸入法軟鍵盤
    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Takes the area id, publishes no progress and returns the District18 list, or null when the
     * query threw.
     */
    private class GetDistrict18AsyncTask extends AsyncTask<Integer, Object, ArrayList<District18>> {

        @Override
        protected ArrayList<District18> doInBackground(Integer... areaID) {
            ArrayList<District18> district18s = null;

            try {
                // The query gets the current locale as well as the area id.
                district18s = dBUtil.getDistrict18ByAreaID(areaID[0], currentLocale);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return district18s;
        }

        @Override
        protected void onPostExecute(ArrayList<District18> district18s) {
            super.onPostExecute(district18s);

            // A null result leaves the previous rows in place; a non-null empty result clears the
            // list.
            if (district18s != null) {
                // The outer field is named explicitly because the parameter shadows it, and
                // refilling it in place keeps the adapter's reference valid.
                SearchDistrict18Fragment.this.district18s.clear();
                SearchDistrict18Fragment.this.district18s.addAll(district18s);

                district18Adapter.notifyDataSetChanged();
            }
        }
    }

    private class District18Adapter extends ArrayAdapter<District18> {

        /**
         * Row layout id kept so getView can inflate rows itself.
         */
        private int resource;
        private LayoutInflater inflater;

        @SuppressWarnings("unchecked")
        public District18Adapter(Context context, int resource, ArrayList<District18> district18s) {
            super(context, resource, district18s);

            this.resource = resource;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // Reuses the recycled row when the ListView supplies one and inflates a new row only
            // when it does not.
            if (row == null) row = inflater.inflate(resource, parent, false);

            try {
                TextView txt_district = (TextView) row.findViewById(R.id.txt_district);
                District18 district18 = getItem(position);

                // Same exact-locale rule as the title: zh_TW and zh_CN get Chinese, any other
                // locale English.
                if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
                    txt_district.setText(district18.getDistrict18TC());
                } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    txt_district.setText(district18.getDistrict18SC());
                } else {
                    txt_district.setText(district18.getDistrict18EN());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return row;
        }
    }

    private class OnDistrict18ClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                District18 district18 = (District18) parent.getItemAtPosition(position);

                SearchDistrictFragment searchDistrictFragment = new SearchDistrictFragment();

                Bundle args = new Bundle();
                // Only a District18 and the flags are passed, with no Area, so
                // SearchDistrictFragment takes its District18 branch for both title and query.
                args.putSerializable(SearchDistrictFragment.ArgumentKeyDistrict18, district18);
                args.putBooleanArray(ArgumentKeyIsVenueTypeSelecteds, isVenueTypeSelecteds);
                searchDistrictFragment.setArguments(args);

                FragmentTransaction searchDistrictFragmentTransaction = fragmentManager.beginTransaction();
                // Tagged with SearchDistrictFragment.FragmentTag so the fragment manager can find
                // the new page by that name.
                searchDistrictFragmentTransaction.replace(R.id.content_frame, searchDistrictFragment, SearchDistrictFragment.FragmentTag);
                searchDistrictFragmentTransaction.addToBackStack(null);
                searchDistrictFragmentTransaction.commit();

                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class OnSearchActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Runs for every editor action, not just search, so any IME action closes the
            // keyboard.
            hideSoftKeyboard(edittext_keyword);

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The typed text is passed on as entered, with no trimming or check.
                String keyword = v.getEditableText().toString();

                if (isOnline) { // 連網
                    HotspotListWMapsFragment hotspotListWMapsFragment = new HotspotListWMapsFragment();

                    Bundle args = new Bundle();
                    // A String is Serializable, so putSerializable stores the keyword under the
                    // literal key "keyword".
                    args.putSerializable("keyword", keyword);
                    args.putBooleanArray(ArgumentKeyIsVenueTypeSelecteds, isVenueTypeSelecteds);
                    hotspotListWMapsFragment.setArguments(args);

                    FragmentTransaction hotspotListWMapsFragmentTransaction = fragmentManager.beginTransaction();
                    hotspotListWMapsFragmentTransaction.replace(R.id.content_frame, hotspotListWMapsFragment, "HotspotListWMapsFragment");
                    hotspotListWMapsFragmentTransaction.addToBackStack(null);
                    hotspotListWMapsFragmentTransaction.commit();
                } else { // 離線
                    HotspotListFragment hotspotListFragment = new HotspotListFragment();

                    Bundle args = new Bundle();
                    args.putSerializable("keyword", keyword);
                    args.putBooleanArray(ArgumentKeyIsVenueTypeSelecteds, isVenueTypeSelecteds);
                    hotspotListFragment.setArguments(args);

                    FragmentTransaction hotspotListFragmentTransaction = fragmentManager.beginTransaction();
                    hotspotListFragmentTransaction.replace(R.id.content_frame, hotspotListFragment, "HotspotListFragment");
                    hotspotListFragmentTransaction.addToBackStack(null);
                    hotspotListFragmentTransaction.commit();
                }

                fragmentManager.executePendingTransactions();
                // Returning true consumes the search action so the editor does no default handling
                // of it.
                return true;
            }

            // Any other action is left to the editor's default handling.
            return false;
        }
    }
}
