/*
 * Shows the list of areas from the local database and lets the user either search by typed keyword
 * or pick an area, forwarding the venue-type flags received in its arguments. onCreate creates the
 * shared area list and its adapter; onCreateView binds them and starts a background load that
 * refills that same list in place. A search, an area click or the cancel menu item each replace
 * the content frame with the next fragment and add it to the back stack, choosing the map-based
 * hotspot list when online at creation and the plain list otherwise. The soft keyboard is hidden
 * on pause, on resume and on every editor action.
 */
package org.lornero.wifihk;

import android.content.Context;
import android.content.res.Resources;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

import org.lornero.wifihk.utilities.Area;
import org.lornero.wifihk.utilities.DBUtil;

public class SearchAreaFragment extends Fragment {
	private static final String GAScreenName = "SearchPage";
	private static final String Tag = "SearchAreaFragment";
	public static final String FragmentTag = "SearchAreaFragment";
	public static final String ArgumentKeyIsVenueTypeSelecteds = "IsVenueTypeSelecteds";
	private Bundle args;
	private MainActivity mainActivity;
	private FragmentManager fragmentManager;
	private EditText edittext_keyword;
	private ListView listview_area;
	private AreaAdapter areaAdapter;
	/**
	 * The adapter holds this exact list, so a reload must clear and refill it rather than assign a
	 * new list, or the view would keep showing the old contents.
	 */
	private ArrayList<Area> areas;
	private DBUtil dBUtil;
	private boolean isOnline;
	private Locale currentLocale;
	/**
	 * May be null when the argument is absent; it is passed on unchanged to every fragment opened
	 * from here.
	 */
	private boolean[] isVenueTypeSelecteds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity)getActivity();
		WiFiHKApplication application = (WiFiHKApplication) mainActivity.getApplication();
		currentLocale = application.getCurrentlocale();
		fragmentManager = mainActivity.getSupportFragmentManager();
		isOnline = mainActivity.isOnline();
		dBUtil = new DBUtil(mainActivity);
		areas = new ArrayList<Area>();
		areaAdapter = new AreaAdapter(mainActivity, R.layout.layout_listitem_area, areas);
		// Needed for onCreateOptionsMenu below to be called for this fragment.
		setHasOptionsMenu(true);
		
		args = getArguments();
		// A missing arguments bundle throws here and is ignored, leaving the flags null.
		try{
			isVenueTypeSelecteds = args.getBooleanArray(ArgumentKeyIsVenueTypeSelecteds);
		}catch(Exception e){}
		
		/*
		 * Tracking screen view and session
		 * */
		Tracker tracker = ((WiFiHKApplication)mainActivity.getApplication()).getTracker(WiFiHKApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(GAScreenName);
		tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(mainActivity).reportActivityStart(mainActivity);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(mainActivity).reportActivityStop(mainActivity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_area, container, false);
		edittext_keyword = (EditText)v.findViewById(R.id.edittext_keyword);
		listview_area = (ListView)v.findViewById(R.id.listview_area);
		
		try{
			edittext_keyword.setOnEditorActionListener(new OnSearchActionListener());
			
			listview_area.setAdapter(areaAdapter);
			listview_area.setOnItemClickListener(new OnAreaClickListener());
			
			/* Load the list of areas from the local database and show it in the list view */
			GetAreasAsyncTask getAreasAsyncTask = new GetAreasAsyncTask();
			getAreasAsyncTask.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items added by the activity or earlier fragments so only the search menu's items
		// are shown.
		menu.clear();
		inflater.inflate(R.menu.search, menu);
    }
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
	    	// Cancel leaves the search and opens the full hotspot list with no keyword or venue
	    	// flags.
	    	case R.id.action_cancel:
	    		FragmentTransaction wifiFragmentTransaction = fragmentManager.beginTransaction();
	    		
	    		if(isOnline){
	    			HotspotListWMapsFragment hotspotListWMapsFragment = new HotspotListWMapsFragment();
	    			wifiFragmentTransaction.replace(R.id.content_frame, hotspotListWMapsFragment, "HotspotListWMapsFragment");
		    	}else{
		    		HotspotListFragment hotspotListFragment = new HotspotListFragment();
		    		wifiFragmentTransaction.replace(R.id.content_frame, hotspotListFragment, "HotspotListFragment");
		    	}
		    	wifiFragmentTransaction.addToBackStack(null);
	    		wifiFragmentTransaction.commit();
	    		fragmentManager.executePendingTransactions();
	    		break;
        }
        
        // Returns the superclass result even after handling cancel, so the event is not reported
        // as consumed here.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onPause(){
		super.onPause();
		// Uses the keyword field's window token, so this relies on onCreateView having run first.
		hideSoftKeyboard(edittext_keyword);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		hideSoftKeyboard(edittext_keyword);
	}
	
	private void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
	
	private class GetAreasAsyncTask extends AsyncTask<Object, Object, ArrayList<Area>>{
		@Override
        protected ArrayList<Area> doInBackground(Object... params) {
			// Runs off the main thread; the list is only touched in onPostExecute, which runs on
			// the main thread.
			return dBUtil.getAreas();
		}
		
		@Override
        protected void onPostExecute(ArrayList<Area> areas) {
			super.onPostExecute(areas);
			
			// A null result leaves the current list unchanged instead of emptying it.
			if(areas != null){
				/* Update the list backing the adapter in place */
				SearchAreaFragment.this.areas.clear();
				SearchAreaFragment.this.areas.addAll(areas);
                areaAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Renders each area as a row with its name in the current language and a colour that cycles
	 * every four rows.
	 */
	private class AreaAdapter extends ArrayAdapter<Area>{
		private LayoutInflater inflater;
		private Resources resources;
		private int resource;
		
		public AreaAdapter(Context context, int resource, ArrayList<Area> areas) {
			super(context, resource, areas);
			this.resource = resource;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resources = context.getResources();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout left_background;
			TextView txt_choice;
			
			View row = convertView;
			if(row == null)
				row = inflater.inflate(resource, parent, false);
			
			try {
				left_background = (LinearLayout)row.findViewById(R.id.left_background);
				txt_choice = (TextView)row.findViewById(R.id.txt_choice);
				
				Area area = getItem(position);
				// Locale.equals needs language and country to match exactly, so zh_TW gives the
				// traditional name, zh_CN the simplified one, and any other locale, for example
				// zh_HK, falls through to English.
				if(currentLocale.equals(java.util.Locale.TRADITIONAL_CHINESE)){
					txt_choice.setText(area.getAreaTC());
				}else if(currentLocale.equals(java.util.Locale.SIMPLIFIED_CHINESE)){
					txt_choice.setText(area.getAreaSC());
				}else{
					txt_choice.setText(area.getAreaEN());
				}
				
				// Colour cycles blue, red, green, orange by row; for example position 6 gives 6 %
				// 4 = 2, so green.
				int i = position % 4;
				switch(i){
					case 0:
						left_background.setBackgroundResource(R.drawable.list_blue);
						txt_choice.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_blue), null, null, null);
						break;
					case 1:
						left_background.setBackgroundResource(R.drawable.list_red);
						txt_choice.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_red), null, null, null);
						break;
					case 2:
						left_background.setBackgroundResource(R.drawable.list_green);
						txt_choice.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_green), null, null, null);
						break;
					case 3:
						left_background.setBackgroundResource(R.drawable.list_orange);
						txt_choice.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_orange), null, null, null);
						break;
					default:
						left_background.setBackgroundResource(R.drawable.list_blue);
						txt_choice.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.circle_blue), null, null, null);
						break;
				}
			} catch (Exception e) {e.printStackTrace();}
			
			return row;
		}
	}
	
	private class OnSearchActionListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			
			// The keyboard is hidden on every editor action, not only on search.
			hideSoftKeyboard(edittext_keyword);
			
			/* Identifies when the "search" button is hit */
			if(actionId == EditorInfo.IME_ACTION_SEARCH){
				String keyword = v.getEditableText().toString();
				
				if(isOnline){
	    			HotspotListWMapsFragment hotspotListWMapsFragment = new HotspotListWMapsFragment();
	    			Bundle args = new Bundle();
	    			// The typed text is forwarded as is, so an empty field still opens the results
	    			// list with an empty keyword.
	    			args.putSerializable("keyword", keyword);
	    			args.putBooleanArray(ArgumentKeyIsVenueTypeSelecteds, isVenueTypeSelecteds);
	    			hotspotListWMapsFragment.setArguments(args);
	    			FragmentTransaction hotspotListWMapsFragmentTransaction = fragmentManager.beginTransaction();
	    			hotspotListWMapsFragmentTransaction.replace(R.id.content_frame, hotspotListWMapsFragment, "HotspotListWMapsFragment");
	    			hotspotListWMapsFragmentTransaction.addToBackStack(null);
	    			hotspotListWMapsFragmentTransaction.commit();
		    	}else{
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
				
				// Runs the commit at once so the results fragment is in place before the action is
				// reported handled.
				fragmentManager.executePendingTransactions();
				
				handled = true;
			}
			
			return handled;
		}
	}
	
	/*
	 * Show district list for an area when a user clicks on an item in the area list
	 * */
	private class OnAreaClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				// The adapter holds Area objects, so the clicked item is cast back and passed on
				// whole under the key "Area".
				Area area = (Area) parent.getItemAtPosition(position);

				SearchDistrict18Fragment searchDistrictFragment = new SearchDistrict18Fragment();
				Bundle args = new Bundle();
				args.putSerializable("Area", area);
				args.putBooleanArray(ArgumentKeyIsVenueTypeSelecteds, isVenueTypeSelecteds);
				searchDistrictFragment.setArguments(args);
				
				FragmentTransaction searchDistrictFragmentTransaction = fragmentManager.beginTransaction();
				// Tagged with the district fragment's own tag constant so it can be looked up
				// later by that name.
				searchDistrictFragmentTransaction.replace(R.id.content_frame, searchDistrictFragment, SearchDistrict18Fragment.FragmentTag);
				searchDistrictFragmentTransaction.addToBackStack(null);
				searchDistrictFragmentTransaction.commit();
				fragmentManager.executePendingTransactions();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
