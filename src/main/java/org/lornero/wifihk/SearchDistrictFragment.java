/*
 * Picks its source from the arguments: a District18 passed from SearchDistrict18Fragment wins over
 * an Area for both the title and the database query. Whether the district18 field is null decides
 * both the id handed to the load task in onCreateView and which query the task runs, so those two
 * choices must stay in step. The task copies its result into the list the adapter already holds.
 * Tapping a district wraps it in a one-element list for the hotspot list, while a keyword search
 * or the cancel menu item opens the hotspot list without it. Each navigation replaces the content
 * frame, adds a back-stack entry and is executed at once.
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
import org.lornero.wifihk.utilities.District;
import org.lornero.wifihk.utilities.District18;

/**
 * Lists the Districts of the District18 or, without one, of the Area passed in the arguments. A
 * tap or a keyword search opens the hotspot list, with a map only when online.
 */
public class SearchDistrictFragment extends Fragment {

    private static final String Tag = "SearchDistrictFragment";
    /**
     * Same value as in SearchDistrict18Fragment, so both search pages report as one analytics
     * screen.
     */
    private static final String GAScreenName = "SearchPage";

    /**
     * Used by SearchDistrict18Fragment as the tag when it replaces the content frame with this
     * fragment.
     */
    public static final String FragmentTag = "SearchDistrictFragment";

    public static final String ArgumentKeyArea = "Area";
    /**
     * Key under which SearchDistrict18Fragment passes the tapped District18.
     */
    public static final String ArgumentKeyDistrict18 = "District18";
    /**
     * Must keep the same string as SearchDistrict18Fragment's key of the same name, which is used
     * to put the flags this fragment reads.
     */
    public static final String ArgumentKeyIsVenueTypeSelecteds = "IsVenueTypeSelecteds";

    private MainActivity mainActivity;
    private Bundle args;
    private Locale currentLocale;
    private FragmentManager fragmentManager;
    /**
     * Read once in onCreate, so every navigation from this page follows the connectivity seen at
     * creation.
     */
    private boolean isOnline;

    private DBUtil dBUtil;
    /**
     * Same list object the adapter holds; the load task refills it in place so the adapter keeps
     * seeing it.
     */
    private ArrayList<District> districts;
    private DistrictAdapter districtAdapter;

    private Area area;
    /**
     * Null unless passed in; when set it is used instead of area for the title, the id and the
     * query.
     */
    private District18 district18;
    /**
     * Handed on unchanged to every hotspot list opened from here, and null when the argument is
     * missing.
     */
    private boolean[] isVenueTypeSelecteds;

    // UI
    private EditText edittext_keyword;
    private ListView listview_district;
    private TextView txt_title;

    public SearchDistrictFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a MainActivity or this cast fails in onCreate.
        mainActivity = (MainActivity) getActivity();
        WiFiHKApplication application = (WiFiHKApplication) mainActivity.getApplication();
        currentLocale = application.getCurrentlocale();
        fragmentManager = mainActivity.getSupportFragmentManager();
        isOnline = mainActivity.isOnline();

        // 初始化
        dBUtil = new DBUtil(mainActivity);
        args = getArguments();

        try {
            // Both reads share one try: with no arguments both stay null, and if the Area read
            // throws, district18 is never read.
            area = (Area) args.getSerializable(ArgumentKeyArea);
            district18 = (District18) args.getSerializable(ArgumentKeyDistrict18);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isVenueTypeSelecteds = args.getBooleanArray(ArgumentKeyIsVenueTypeSelecteds);
        } catch (Exception e) {
        }

        districts = new ArrayList<District>();
        // Bound to the list view in onCreateView; rows appear when the task refills districts.
        districtAdapter = new DistrictAdapter(mainActivity, R.layout.layout_listitem_search_district, districts);

        // Needed for the search menu and the cancel item to reach this fragment.
        setHasOptionsMenu(true);

        // GA
        Tracker tracker = ((WiFiHKApplication) mainActivity.getApplication()).getTracker(WiFiHKApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(GAScreenName);
        // One screen-view hit with a new session per creation of this fragment.
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop, reporting this fragment's start and stop as
        // the activity's.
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

            listview_district.setAdapter(districtAdapter);
            listview_district.setOnItemClickListener(new OnDistrictClickListener());

            // Title source follows the same null check as the load below: District18 names when
            // one was passed, else Area names.
            if (district18 != null) {
                if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
                    txt_title.setText(district18.getDistrict18TC());
                } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    txt_title.setText(district18.getDistrict18SC());
                } else {
                    txt_title.setText(district18.getDistrict18EN());
                }
            } else if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
                txt_title.setText(area.getAreaTC());
            } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                txt_title.setText(area.getAreaSC());
            } else {
                txt_title.setText(area.getAreaEN());
            }

            // 執行AsyncTask init data
            GetDistrictAsyncTask getDistrictAsyncTask = new GetDistrictAsyncTask();
            // For example, a passed District18 with id 5 gives execute(5) and the task runs
            // getDistrictByDistrict18ID(5); without one, the Area's id goes to
            // getDistrictByAreaID.
            getDistrictAsyncTask.execute(district18 != null ? district18.getId() : area.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the keyboard on pause and again on resume, so it is not left open across the
        // page's visits.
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
     * CREATE MENU
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Drops items from the activity or earlier fragments so only the search menu shows.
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
            // The only handled item; the superclass result is still returned for it and for all
            // others.
            case R.id.action_cancel:
                FragmentTransaction wifiFragmentTransaction = fragmentManager.beginTransaction();

                if (isOnline) { // 連網
                    HotspotListWMapsFragment hotspotListWMapsFragment = new HotspotListWMapsFragment();
                    wifiFragmentTransaction.replace(R.id.content_frame, hotspotListWMapsFragment, "HotspotListWMapsFragment");
                } else { // 離線
                    HotspotListFragment hotspotListFragment = new HotspotListFragment();
                    wifiFragmentTransaction.replace(R.id.content_frame, hotspotListFragment, "HotspotListFragment");
                }

                wifiFragmentTransaction.addToBackStack(null);
                wifiFragmentTransaction.commit();
                // Runs the replace immediately instead of leaving it queued.
                fragmentManager.executePendingTransactions();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the Districts of one District18 id when a District18 was passed, else of one area id
     * in the current locale.
     */
    private class GetDistrictAsyncTask extends AsyncTask<Integer, Object, ArrayList<District>> {

        @Override
        protected ArrayList<District> doInBackground(Integer... areaID) {
            ArrayList<District> districts = null;

            try {
                // Re-reads the district18 field to choose the query, so the one parameter is a
                // District18 id or an area id depending on it; only the area query takes the
                // locale.
                districts = district18 != null ? dBUtil.getDistrictByDistrict18ID(areaID[0])
                        : dBUtil.getDistrictByAreaID(areaID[0], currentLocale);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return districts;
        }

        @Override
        protected void onPostExecute(ArrayList<District> districts) {
            super.onPostExecute(districts);

            // A null result, from a thrown query, keeps the current rows; an empty non-null list
            // clears them.
            if (districts != null) {
                // Qualified with the outer class because the parameter shadows the field;
                // refilling in place keeps the adapter's reference valid.
                SearchDistrictFragment.this.districts.clear();
                SearchDistrictFragment.this.districts.addAll(districts);

                districtAdapter.notifyDataSetChanged();
            }
        }
    }

    private class DistrictAdapter extends ArrayAdapter<District> {

        /**
         * Row layout id kept for inflating rows in getView.
         */
        private int resource;
        private LayoutInflater inflater;

        @SuppressWarnings("unchecked")
        public DistrictAdapter(Context context, int resource, ArrayList<District> districts) {
            super(context, resource, districts);

            this.resource = resource;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // Inflates only when no recycled row is given, otherwise reuses it.
            if (row == null) row = inflater.inflate(resource, parent, false);

            try {
                TextView txt_district = (TextView) row.findViewById(R.id.txt_district);
                District district = getItem(position);

                // Exact match on zh_TW and zh_CN; every other locale shows the English district
                // name.
                if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
                    txt_district.setText(district.getDistrictTC());
                } else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
                    txt_district.setText(district.getDistrictSC());
                } else {
                    txt_district.setText(district.getDistrictEN());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return row;
        }
    }

    private class OnSearchActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Runs before the action check, so any IME action hides the keyboard.
            hideSoftKeyboard(edittext_keyword);

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Passed on exactly as typed; the selected District is not included, so the search
                // is not limited to this page's list.
                String keyword = v.getEditableText().toString();

                if (isOnline) { // 連網
                    HotspotListWMapsFragment hotspotListWMapsFragment = new HotspotListWMapsFragment();

                    Bundle args = new Bundle();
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
                // Consumes the search action; other actions return false and keep the editor's
                // default handling.
                return true;
            }

            return false;
        }
    }

    private class OnDistrictClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                District district = (District) parent.getItemAtPosition(position);
                // The hotspot list takes its districts as a list under "Districts"; this one
                // always holds just the tapped District.
                ArrayList<District> districts = new ArrayList<District>();
                districts.add(district);

                // Online opens the map version of the hotspot list and offline the plain list,
                // each with the same arguments.
                if (isOnline) { // 連網
                    HotspotListWMapsFragment hotspotListWMapsFragment = new HotspotListWMapsFragment();

                    Bundle args = new Bundle();
                    args.putSerializable("Districts", districts);
                    args.putBooleanArray(ArgumentKeyIsVenueTypeSelecteds, isVenueTypeSelecteds);
                    hotspotListWMapsFragment.setArguments(args);

                    FragmentTransaction hotspotListWMapsFragmentTransaction = fragmentManager.beginTransaction();
                    hotspotListWMapsFragmentTransaction.replace(R.id.content_frame, hotspotListWMapsFragment, "HotspotListWMapsFragment");
                    hotspotListWMapsFragmentTransaction.addToBackStack(null);
                    hotspotListWMapsFragmentTransaction.commit();
                } else { // 離線
                    HotspotListFragment hotspotListFragment = new HotspotListFragment();

                    Bundle args = new Bundle();
                    args.putSerializable("Districts", districts);
                    args.putBooleanArray(ArgumentKeyIsVenueTypeSelecteds, isVenueTypeSelecteds);
                    hotspotListFragment.setArguments(args);

                    FragmentTransaction hotspotListFragmentTransaction = fragmentManager.beginTransaction();
                    hotspotListFragmentTransaction.replace(R.id.content_frame, hotspotListFragment, "HotspotListFragment");
                    hotspotListFragmentTransaction.addToBackStack(null);
                    hotspotListFragmentTransaction.commit();
                }

                // Executes the committed replace at once.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                // Any failure here, such as the cast above, is only printed and the page stays as
                // it is.
                e.printStackTrace();
            }
        }
    }
}
