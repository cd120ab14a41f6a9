/*
 * Shows a submenu for one drawer section and opens the chosen page in a web view fragment.
 * onCreate reads the section type from the arguments and the online flag from the host activity,
 * then tags the analytics screen. onCreateView builds the labels from those two values, and
 * onListItemClick maps the clicked position back to a page address using the same two values, so
 * the label order and the position cases must be changed together. Each choice replaces the
 * content frame, goes on the back stack and is run at once.
 */
package org.lornero.wifihk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.lornero.wifihk.utilities.DrawerListItem;

public class MenuSubListFragment extends ListFragment{
	private static final String GAScreenNameAboutUs = "AboutUsPage";
	private static final String GAScreenNameUserGuide = "UserGuidePage";
	public static final String FragmentTag = "MenuSubListFragment";
	private static final String Tag = "MenuSubListFragment";
	public static final String ArgumentKeyMenuType = "MenuType";
	private MainActivity mainActivity;
	private FragmentManager fragmentManager;
	private Bundle args;
	/**
	 * Section chosen in the drawer, compared against the DrawerListItem constants in every switch
	 * below; stays 0 when it cannot be read.
	 */
	private int menuType;
	/**
	 * Read once at creation, so the list built in onCreateView and the position mapping in
	 * onListItemClick agree even if connectivity changes later.
	 */
	private boolean isOnline;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity)getActivity();
		fragmentManager = mainActivity.getSupportFragmentManager();
		args = getArguments();
		// If the arguments bundle is null the read throws and is caught, leaving menuType at 0 and
		// also isOnline false, because the online check sits after it in the same block.
		try{
			menuType = args.getInt(ArgumentKeyMenuType, 0);
			isOnline = mainActivity.isOnline();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Tracker tracker = ((WiFiHKApplication)mainActivity.getApplication()).getTracker(WiFiHKApplication.TrackerName.APP_TRACKER);
		// Any section other than the user guide, including an unknown type, is reported under the
		// about-us screen name.
		switch(menuType){
			case DrawerListItem.NewsNEvents:
				tracker.setScreenName(GAScreenNameAboutUs);
				break;
			case DrawerListItem.UserGuide:
				tracker.setScreenName(GAScreenNameUserGuide);
				break;
			default:
				tracker.setScreenName(GAScreenNameAboutUs);
		}
		// Every creation of this fragment starts a new analytics session, not only the first one.
		tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the stop report in onStop so analytics sees the host activity as visible
		// exactly while this fragment is started.
		GoogleAnalytics.getInstance(mainActivity).reportActivityStart(mainActivity);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(mainActivity).reportActivityStop(mainActivity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> submenus = new ArrayList<String>();
		// Label order here defines the positions used in onListItemClick: online, the news section
		// has six entries (0 background to 5 contact), offline only four (background, message,
		// joining, contact); an unknown type gives an empty list.
		switch(menuType){
			case DrawerListItem.NewsNEvents:
				submenus.add(getString(R.string.submenu_background));
				submenus.add(getString(R.string.submenu_message));
				if(isOnline){
					submenus.add(getString(R.string.submenu_press_release));
					submenus.add(getString(R.string.submenu_news_n_events));	
				}
				submenus.add(getString(R.string.submenu_joining_wifi_hk));
				submenus.add(getString(R.string.submenu_contact_us));
				break;
			case DrawerListItem.UserGuide:
				submenus.add(getString(R.string.submenu_instructions));
				submenus.add(getString(R.string.submenu_faq));
				break;
		}
		
		SubMenuAdapter adapter = new SubMenuAdapter(mainActivity, R.layout.layout_listitem_normal_single, submenus);
        setListAdapter(adapter);
        
		// The adapter is set before returning the list fragment's default view, so the list has
		// its rows as soon as it is shown.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onListItemClick(ListView listview, View view, int position, long id) {
		super.onListItemClick(listview, view, position, id);
		
		// One fresh bundle per click, holding the page address under the key "URL" for whichever
		// page is chosen.
		Bundle args = new Bundle();
		
		switch(menuType){
			case DrawerListItem.NewsNEvents:
				switch(position){
					case 0:
						/* Background */
						FragmentTransaction backgroundTransaction = fragmentManager.beginTransaction();
						WebFragment backgroundFragment = new WebFragment();
						args.putString("URL", getString(R.string.url_web_background));
						backgroundFragment.setArguments(args);
						backgroundTransaction.replace(R.id.content_frame, backgroundFragment, "WebFragment");
						backgroundTransaction.addToBackStack(null);
						backgroundTransaction.commit();
						break;
					case 1:
						/* Message */
						FragmentTransaction messageTransaction = fragmentManager.beginTransaction();
						WebFragment messageFragment = new WebFragment();
						args.putString("URL", getString(R.string.url_web_message));
						messageFragment.setArguments(args);
						messageTransaction.replace(R.id.content_frame, messageFragment, "WebFragment");
						messageTransaction.addToBackStack(null);
						messageTransaction.commit();
						break;
					// Offline the press release and news entries are not listed, so position 2 is
					// then the joining page; for example offline the list reads background,
					// message, joining, contact.
					case 2:
						if(isOnline){
							/* Press Release */
							FragmentTransaction pressReleaseTransaction = fragmentManager.beginTransaction();
							WebFragment pressReleaseFragment = new WebFragment();
							args.putString("URL", getString(R.string.url_web_press_release));
							pressReleaseFragment.setArguments(args);
							pressReleaseTransaction.replace(R.id.content_frame, pressReleaseFragment, "WebFragment");
							pressReleaseTransaction.addToBackStack(null);
							pressReleaseTransaction.commit();
						}else{
							/* Joining WiFi HK */
							FragmentTransaction joiningWiFiHKTransaction = fragmentManager.beginTransaction();
							WebFragment joiningWiFiHKFragment = new WebFragment();
							args.putString("URL", getString(R.string.url_web_joining_wifi_hk));
							joiningWiFiHKFragment.setArguments(args);
							joiningWiFiHKTransaction.replace(R.id.content_frame, joiningWiFiHKFragment, "WebFragment");
							joiningWiFiHKTransaction.addToBackStack(null);
							joiningWiFiHKTransaction.commit();
						}
						break;
					// Same shift as position 2: offline, position 3 is the contact page, the last
					// entry of the four-item list.
					case 3:
						if(isOnline){
							/* News and Events */
							FragmentTransaction newNEventsTransaction = fragmentManager.beginTransaction();
							WebFragment newNEventsFragment = new WebFragment();
							args.putString("URL", getString(R.string.url_web_news_event));
							newNEventsFragment.setArguments(args);
							newNEventsTransaction.replace(R.id.content_frame, newNEventsFragment, "WebFragment");
							newNEventsTransaction.addToBackStack(null);
							newNEventsTransaction.commit();
						}else{
							/* Contact Us */
							FragmentTransaction contactTransaction = fragmentManager.beginTransaction();
							WebFragment contactFragment = new WebFragment();
							args.putString("URL", getString(R.string.url_web_contact));
							contactFragment.setArguments(args);
							contactTransaction.replace(R.id.content_frame, contactFragment, "WebFragment");
							contactTransaction.addToBackStack(null);
							contactTransaction.commit();
						}
						break;
					// Positions 4 and 5 exist only when online, since offline the list stops at
					// position 3.
					case 4:
						/* Joining WiFi HK */
						FragmentTransaction joiningWiFiHKTransaction = fragmentManager.beginTransaction();
						WebFragment joiningWiFiHKFragment = new WebFragment();
						args.putString("URL", getString(R.string.url_web_joining_wifi_hk));
						joiningWiFiHKFragment.setArguments(args);
						joiningWiFiHKTransaction.replace(R.id.content_frame, joiningWiFiHKFragment, "WebFragment");
						joiningWiFiHKTransaction.addToBackStack(null);
						joiningWiFiHKTransaction.commit();
						break;
					case 5:
						/* Contact Us */
						FragmentTransaction contactTransaction = fragmentManager.beginTransaction();
						WebFragment contactFragment = new WebFragment();
						args.putString("URL", getString(R.string.url_web_contact));
						contactFragment.setArguments(args);
						contactTransaction.replace(R.id.content_frame, contactFragment, "WebFragment");
						contactTransaction.addToBackStack(null);
						contactTransaction.commit();
						break;
						
				}
				break;
				
			case DrawerListItem.UserGuide:
				switch(position){
					case 0:
						/* Instructions */
						FragmentTransaction instructionsTransaction = fragmentManager.beginTransaction();
						WebFragment instructionsFragment = new WebFragment();
						args.putString("URL", getString(R.string.url_web_instructions));
						instructionsFragment.setArguments(args);
						instructionsTransaction.replace(R.id.content_frame, instructionsFragment, "WebFragment");
						instructionsTransaction.addToBackStack(null);
						instructionsTransaction.commit();
						break;
					case 1:
						/* FAQ */
						FragmentTransaction faqTransaction = fragmentManager.beginTransaction();
						WebFragment faqFragment = new WebFragment();
						args.putString("URL", getString(R.string.url_web_faq));
						faqFragment.setArguments(args);
						faqTransaction.replace(R.id.content_frame, faqFragment, "WebFragment");
						faqTransaction.addToBackStack(null);
						faqTransaction.commit();
						break;
				}
				break;
		}
		
		// Runs the committed replacement immediately so the new page is in place before this
		// handler returns; when no case matched there is nothing pending and this does nothing.
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * Draws each submenu label into a row of the given layout, reusing recycled rows; if the text
	 * view lookup or assignment fails the error is printed and the row is returned without a
	 * label.
	 */
	private class SubMenuAdapter extends ArrayAdapter<String>{
		private LayoutInflater inflater;
		private int resource;
		
		public SubMenuAdapter(Context context, int resource, ArrayList<String> submenus) {
			super(context, resource, submenus);
			this.resource = resource;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txt_choice;
			
			View row = convertView;
			if(row == null)
				row = inflater.inflate(resource, parent, false);
			
			try {
				txt_choice = (TextView)row.findViewById(R.id.txt_choice);
				String submenu = getItem(position);
				txt_choice.setText(submenu);
			} catch (Exception e) {e.printStackTrace();}
			
			return row;
		}
		
	}
}
