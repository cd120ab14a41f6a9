/*
 * Runs the app's navigation drawer and, on every resume, decides whether to work online, starts
 * location updates, checks the local hotspot database and then picks the content fragment to show.
 * onResume reads the online-mode preference and the active network. On Wi-Fi it calls
 * getLocationNLaunch at once; on another connected type it first asks the user; with no network or
 * with online mode off it launches with isOnline false. getLocationNLaunch registers the location
 * listener and runs a data check whose result goes to showMenu, and the first fix after each
 * resume runs that check again. showMenu compares server metadata with the stored download time,
 * downloads when needed, or offline shows the hotspot list or a no-data dialog that closes the
 * activity, while isOnline, isRunning, currentLocation and the single dialog field are shared
 * across these callbacks.
 */
package org.lornero.wifihk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.lornero.wifihk.utilities.CheckDataAsyncTask;
import org.lornero.wifihk.utilities.DBUtil;
import org.lornero.wifihk.utilities.DrawerListItem;
import org.lornero.wifihk.utilities.GetDataAsyncTask;
import org.lornero.wifihk.utilities.GetHotspotMetaAsyncTask;
import org.lornero.wifihk.utilities.Log;
import org.lornero.wifihk.utilities.Utilities;

public class MainActivity extends FragmentActivity {
	/**
	 * Log tag passed to every Log.d call in this class.
	 */
	private static final String Tag = "MainActivity";
	
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	private ActionBar 						mActionBar;
	private FragmentManager					fragmentManager;	
	private HotspotListWMapsFragment 		hotspotListWMapsFragment;
	private HotspotListFragment 			hotspotListFragment;
	private MenuSubListFragment 			newsneventsFragment;
	private MenuSubListFragment 			userguideFragment;
	private SettingsFragment				settingsFragment;
	
	private ConnectivityManager 			connectivityManager = null;
	/**
	 * Single dialog slot shared by the no-location, mobile-network, no-data and network-message
	 * prompts; each show site first checks that the tracked dialog is null or hidden, so a new
	 * prompt never replaces one that is still on screen.
	 */
	private AlertDialog						dialog;
	private LocationClient 					locationClient;
	private LocationManager 				locationManager;
	private Criteria 						mLocationCriteria;
	private DBUtil 							dBUtil;
	
	private static final LocationRequest 	REQUEST = LocationRequest.create()
			// Set the update interval to 5 seconds
			.setInterval(5000)
			// Set the fastest update interval to 16ms (60fps)
			.setFastestInterval(16)
			// Use high accuracy
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Minimum time between updates passed to requestLocationUpdates; with LocationDistance at 0 m,
	 * updates are limited by time only.
	 */
	private static final long 				LocationInterval = 5000L; // in ms
	private static final float				LocationDistance = 0.0f; // in m
	
	/**
	 * Set by onLocationChanged and onProviderEnabled and may be null; downloads then fall back to
	 * 0.0 coordinates through the catch blocks in showMenu.
	 */
	private Location 						currentLocation;
	/**
	 * User preference, reloaded in each onResume; the current value is the default when the key is
	 * missing, so a first run counts as online mode.
	 */
	private boolean 						isOnlineMode = true;		
	/**
	 * Reset to false in each onResume and set to true only on Wi-Fi or when the user accepts the
	 * mobile-network prompt; the drawer adapter also reads it to hide rows.
	 */
	private boolean 						isOnline = false;
	/**
	 * Flipped each time a data check opens the hotspot list.
	 */
	private boolean 						isFirstCreate = true;
	/**
	 * Reset to true in onResume, so only the first fix after each resume starts a data check from
	 * the location listener.
	 */
	private boolean							isFirstLocation = true;
	
    private DrawerListItem				menu_item_wifi;
    private DrawerListItem				menu_item_news;
    private DrawerListItem				menu_item_guide;
    private DrawerListItem				menu_item_settings;
    /**
     * Backing list of the drawer adapter; onCreate and showMenu both fill it in the same order, so
     * position 0 is always the Wi-Fi item that the data-check callbacks select.
     */
    private ArrayList<DrawerListItem> 	menuList;
    
    private DrawerItemClickListener 	mDrawerItemClickListener;
    private DrawerItemSelectListener 	mDrawerItemSelectListener;
    private DrawerListAdapter 			mDrawerListAdapter;	
    private DrawerLayout 				mDrawerLayout;
    private ListView 					mDrawerList;
    private DrawerToggle 				mDrawerToggle;
    /**
     * Written to the saved-state bundle under STATE_SELECTED_POSITION and read back in onCreate.
     */
    private int							mCurrentSelectedPosition = 0;
	private SharedPreferences 			settings;
	private static final String			GAScreenName = "SlideMenu";
	/**
	 * True from onResume until the end of onPause; gates the no-location dialog and the mobile
	 * prompt's dismiss callback.
	 */
	private boolean 					isRunning = false;
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mActionBar = getActionBar();
		fragmentManager = getSupportFragmentManager();
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		mActionBar.setIcon(R.drawable.wifihk_logo);		

		// One DBUtil per activity, handed as the parameter to every data and check task started
		// here.
		dBUtil = new DBUtil(this);
		
		// Restores the selected drawer position after recreation; a read failure is only logged
		// and the position stays 0.
		if (savedInstanceState != null) {
			try {
				mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, 0);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Fine-accuracy criteria used by getLocationNLaunch to list enabled providers.
		mLocationCriteria = new Criteria();
		mLocationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		
		menu_item_wifi = new DrawerListItem(DrawerListItem.Wifi, R.string.menu_wifi, R.drawable.sidemenu_btn_wifi, false);
		menu_item_guide = new DrawerListItem(DrawerListItem.UserGuide, R.string.menu_user_guide, R.drawable.sidemenu_btn_guide, false);
		menu_item_news = new DrawerListItem(DrawerListItem.NewsNEvents, R.string.menu_news_n_events, R.drawable.sidemenu_btn_branding, false);
		menu_item_settings = new DrawerListItem(DrawerListItem.Settings, R.string.menu_settings, R.drawable.sidemenu_btn_settings, false);
		
	    // Order here sets the drawer positions and must match the order in showMenu.
	    menuList = new ArrayList<DrawerListItem>();	    
	    menuList.add(menu_item_wifi);
	    menuList.add(menu_item_guide);
	    menuList.add(menu_item_news);
	    menuList.add(menu_item_settings);
	    
	    mDrawerItemClickListener = new DrawerItemClickListener();
	    mDrawerItemSelectListener = new DrawerItemSelectListener();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);	    
        mDrawerList = (ListView) findViewById(R.id.left_drawer);        
        // ArrayAdapter keeps this same list, so the clear and add calls in showMenu followed by
        // notifyDataSetChanged redraw the drawer.
        mDrawerListAdapter = new DrawerListAdapter(this, R.layout.layout_listitem_drawer_menu, menuList);
        mDrawerList.setAdapter(mDrawerListAdapter);	        
	    mDrawerList.setOnItemClickListener(mDrawerItemClickListener);
	    mDrawerList.setOnItemSelectedListener(mDrawerItemSelectListener);
        
	    mDrawerToggle = new DrawerToggle(
	    		this,                  				/* host Activity */
	    		mDrawerLayout,         				/* DrawerLayout object */
	    		R.drawable.ic_drawer,  				/* nav drawer image to replace 'Up' caret */
	    		R.string.navigation_drawer_open,  	/* "open drawer" description for accessibility */
	    		R.string.navigation_drawer_close  	/* "close drawer" description for accessibility */
	    ) ;
	    // Registered as the drawer listener so opening and closing refresh the options menu and
	    // sliding raises the drawer above the content.
	    mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        // Enables the home icon so its taps reach onOptionsItemSelected, where the toggle opens or
        // closes the drawer.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
	}
	    
	/**
	 * Records the position, checks and closes the drawer row, then swaps the content frame by item
	 * type. Every failure, including an out-of-range position in menuList.get, is caught and
	 * logged, leaving the content unchanged.
	 */
	private void selectMenuListItem(int position) {
        Log.d(Tag, "selectMenuListItem position: " + String.valueOf(position));
        
        try {
        	mCurrentSelectedPosition = position;
	        
	        mDrawerList.setItemChecked(position, true);
	        
	        // close drawer
	        mDrawerLayout.closeDrawer(mDrawerList);
        	
        	DrawerListItem menuItem = menuList.get(position);
        	
        	switch (menuItem.getItemType()) {
        	case DrawerListItem.Wifi:
        		// getFragments can return null before any fragment is added, hence the null check
        		// before size.
        		int currentFragmentsCount = 0;
				// check whether there have a fragment(s) on the stack
        		if (fragmentManager.getFragments() != null && !fragmentManager.getFragments().isEmpty()) {
        			currentFragmentsCount = fragmentManager.getFragments().size();
        		}
        		
    			// update its first fragment (whoever it is) by hotspot list with/without map
    			FragmentTransaction wifiFragmentTransaction = fragmentManager.beginTransaction();
    			
        		// With a fragment already shown, the Wi-Fi item replaces it by the list variant
        		// that matches isOnline, adding a back stack entry; if the right variant is
        		// already shown, the transaction stays empty.
        		if (currentFragmentsCount > 0) {
        			Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_frame);
        			if (isOnline) {
        				if (!(currentFragment instanceof HotspotListWMapsFragment)) {
        					hotspotListWMapsFragment = new HotspotListWMapsFragment();
        					wifiFragmentTransaction.replace(R.id.content_frame, hotspotListWMapsFragment, "HotspotListWMapsFragment");
            				wifiFragmentTransaction.addToBackStack(null);
        				}    			
        			} else {
        				// Replaces unless the current fragment is a HotspotListFragment that is
        				// not also a HotspotListWMapsFragment.
        				if (!(currentFragment instanceof HotspotListFragment) || currentFragment instanceof HotspotListWMapsFragment) {
        					hotspotListFragment = new HotspotListFragment();
        					wifiFragmentTransaction.replace(R.id.content_frame, hotspotListFragment, "HotspotListFragment");
            				wifiFragmentTransaction.addToBackStack(null);
        				}
        			}
	    		} else  if (isOnline) {
					hotspotListWMapsFragment = new HotspotListWMapsFragment();
					wifiFragmentTransaction.add(R.id.content_frame, hotspotListWMapsFragment, "HotspotListWMapsFragment");
				} else {
					hotspotListFragment = new HotspotListFragment();
					wifiFragmentTransaction.add(R.id.content_frame, hotspotListFragment, "HotspotListFragment");
				}
        		
	    		try {
	    			// commitAllowingStateLoss lets this commit go ahead even after
	    			// onSaveInstanceState, which matters because the Wi-Fi branch is reached from
	    			// async task callbacks; the other branches use plain commit, which throws in
	    			// that state and lands in the outer catch.
	    			wifiFragmentTransaction.commitAllowingStateLoss();
	    		} catch (Exception ex) {
		    		ex.printStackTrace();
				}
	    		
        		break;
        		
        	case DrawerListItem.NewsNEvents:
    			FragmentTransaction newsneventsFragmentTransaction = fragmentManager.beginTransaction();
    			newsneventsFragment = new MenuSubListFragment();
    			Bundle newsneventsArgs = new Bundle();
    			newsneventsArgs.putInt("MenuType", DrawerListItem.NewsNEvents);
    			newsneventsFragment.setArguments(newsneventsArgs);
    			// News and guide share the tag "MenuSubListFragment"; the fragment tells them
    			// apart by its MenuType argument.
    			newsneventsFragmentTransaction.replace(R.id.content_frame, newsneventsFragment, "MenuSubListFragment");
    			newsneventsFragmentTransaction.addToBackStack(null);
    			newsneventsFragmentTransaction.commit();
        		break;
        		
        	case DrawerListItem.UserGuide:
    			FragmentTransaction userguideFragmentTransaction = fragmentManager.beginTransaction();
    			userguideFragment = new MenuSubListFragment();
    			Bundle userguideArgs = new Bundle();
    			userguideArgs.putInt("MenuType", DrawerListItem.UserGuide);
    			userguideFragment.setArguments(userguideArgs);
    			userguideFragmentTransaction.replace(R.id.content_frame, userguideFragment, "MenuSubListFragment");
    			userguideFragmentTransaction.addToBackStack(null);
    			userguideFragmentTransaction.commit();
        		break;
        		
        	case DrawerListItem.Settings:
        		FragmentTransaction settingsFragmentTransaction = fragmentManager.beginTransaction();
        		// The settings fragment is kept and reused across selections, while news and guide
        		// get a new MenuSubListFragment each time, told apart by the MenuType argument.
        		if (settingsFragment == null) {
        			// Built once and kept in the field, so later selections re-show the same
        			// instance.
        			settingsFragment = new SettingsFragment();
        		}
        		settingsFragmentTransaction.replace(R.id.content_frame, settingsFragment, "SettingsFragment");
        		settingsFragmentTransaction.addToBackStack(null);
            	settingsFragmentTransaction.commit();
        		break;
        	}       	
        } catch (Exception ex) {
    		ex.printStackTrace();
		}
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		
		// Only the manager listener is removed below; a listener handed to updateCurrentLocation
		// stays registered.
		if (this.locationClient != null) {
			this.locationClient.disconnect();
		}
		
		// Location updates stop with the activity; onResume requests them again.
		if (locationManager != null) {
			locationManager.removeUpdates(mLocationListener);
		}
		
		try {
			// Pairs with reportActivityStart in onResume.
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			// Dismissing here can fire a dismiss listener: the mobile prompt's only relaunches
			// while isRunning is true, and the offline no-data dialog's finishes the activity.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			mDrawerLayout.closeDrawers();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Cleared last, after the dialog and drawer are closed.
		isRunning = false;
	}
	
	/**
	 * Called from onStatusChanged for GPS. A dialog is built when none has been made yet, or when
	 * the tracked one is hidden and the activity is running; otherwise nothing happens, so
	 * repeated status changes do not stack dialogs.
	 */
	public void displayNoLocationDialog() {
		// show dialog to tell user GPS is not enabled 
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(R.string.dialog_no_location_title);
			builder.setMessage(R.string.dialog_no_location_message);
			
			builder.setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			if (dialog == null || (!dialog.isShowing() && isRunning)) {
				dialog = builder.create();
				dialog.show();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
    /**
     * The parameters shadow the fields of the same names; the check callback captures the
     * parameter isOnline, so showMenu sees the value this call received even if the field changes
     * later.
     */
    private void getLocationNLaunch (final boolean isOnline, final boolean isOnlineMode) {
    	Log.d(Tag, "getLocationNLaunch, isOnline: " + String.valueOf(isOnline));
    	Log.d(Tag, "getLocationNLaunch, isOnlineMode: " + String.valueOf(isOnlineMode));
    	
    	locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    	ArrayList<String> providers = (ArrayList<String>) locationManager.getProviders(mLocationCriteria, true);
        // The allowed-providers string is only logged; a null result becomes an empty string
        // before logging.
        String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (locationProviders == null) {
            locationProviders = new String();
        }
        Log.d(Tag, locationProviders);
        
        // determine whether the GPS receiver may be used
        try {
        	locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        	locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
		
		// start listening location updates
		if (isOnline && isOnlineMode) {
			Log.d(Tag, "requestLocationUpdates NETWORK_PROVIDER");
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LocationInterval, LocationDistance, mLocationListener);
		} 
		
		Log.d(Tag, "requestLocationUpdates GPS_PROVIDER");
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LocationInterval, LocationDistance, mLocationListener);
        
		try {
			// This check runs at once, and the first fix after the resume runs another through
			// mLocationListener, so showMenu can run twice per resume.
			CheckDataAsyncTask.OnCheckDataCompletedListener listener = new CheckDataAsyncTask.OnCheckDataCompletedListener() {
				@Override
				public void onCheckDataCompleted(Boolean hasData) {
					showMenu(isOnline, hasData);
				}
			};
			
			CheckDataAsyncTask checkDataAsyncTask = new CheckDataAsyncTask(listener);								
			checkDataAsyncTask.execute(dBUtil);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-armed so the first fix after this resume starts a data check.
		isFirstLocation = true;
		
		try {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		isRunning = true;
		// Starts each resume offline; only the Wi-Fi branch or the Yes button sets it back to
		// true.
		isOnline = false;
		
		// check isOnlineMode
		isOnlineMode = settings.getBoolean(getString(R.string.preferences_key_isOnlineMode), isOnlineMode);
		
		if (isOnlineMode) { // in online mode/have network access
	        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	        
	        // A connected Wi-Fi network goes online at once; any other connected type, such as
	        // mobile data, asks first.
	        if (networkInfo != null && networkInfo.isConnected()) {
			    switch (networkInfo.getType()) {
					case ConnectivityManager.TYPE_WIFI: {
						Log.d(Tag, "TYPE_WIFI");
						
						isOnline = true;
						getLocationNLaunch(isOnline, isOnlineMode);
						break;
					}						
					// The Yes and No buttons only set isOnline; launching happens in the dismiss
					// listener attached below.
					default: {	
						Log.d(Tag, "TYPE_OTHER");
						
						// ask the user whether to go online over a non-wifi connection
				    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    		builder.setTitle(R.string.dialog_mobile_title);
			    		builder.setMessage(R.string.dialog_mobile_message);
			    		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								isOnline = true;
								dialog.dismiss();
							}
						});
						
			    		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								isOnline = false;
								dialog.dismiss();
							}
						});
			    		
			    		if (dialog == null || !dialog.isShowing()) {
							dialog = builder.create();
							// The dismiss listener runs after either button, and each button sets
							// isOnline before dismissing. Location updates and the data check
							// therefore start only once the user has answered. If a dialog is
							// already showing, none is built and getLocationNLaunch is not called
							// from this path. Dismissed by onPause, the prompt launches nothing;
							// onResume asks again.
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (isRunning)
										getLocationNLaunch(isOnline, isOnlineMode);
								}
							});
							dialog.show();
						}
					
						break;
					}
			    }
			} else {
				// No active or connected network: launches with isOnline still false.
				Log.d(Tag, "no networkInfo");	
				getLocationNLaunch(isOnline, isOnlineMode);
			}
		} else {
			Log.d(Tag, "is not isOnlineMode");
			getLocationNLaunch(isOnline, isOnlineMode);
		}
	}
	
	/**
	 * Rebuilds the drawer list in the fixed order and refreshes the adapter so getView reapplies
	 * row visibility from the isOnline field. It then takes one of four routes: online with data
	 * checks server metadata, online without data downloads, offline with data opens the hotspot
	 * list, and offline without data shows a dialog that ends the activity.
	 */
	private void showMenu(final boolean isOnline, final boolean hasData) {
		menuList.clear();
		menuList.add(menu_item_wifi);
	    menuList.add(menu_item_guide);
	    menuList.add(menu_item_news);
	    menuList.add(menu_item_settings);
	    
	    mDrawerListAdapter.notifyDataSetChanged();
	    
		Log.d(Tag, "show Menu, isOnline: " + String.valueOf(isOnline));
		Log.d(Tag, "show Menu, hasData: " + String.valueOf(hasData));
	    
		if (isOnline) {
			if (hasData) {
				// Compares the server's last update time with the stored time of the last download
				// to decide whether to download again.
				GetHotspotMetaAsyncTask.GetHotspotMetaCompletedListener dateTimeListener = new GetHotspotMetaAsyncTask.GetHotspotMetaCompletedListener() {
					@Override
					public void onGetHotspotMetaCompleted(Date lastUpdateDateTime) {						
						// The fallback string stands for "never downloaded", so any server time
						// after it forces a download.
						String lastGetDataDateTimeStr = settings.getString("LastGetDataDateTime", "1990-01-01 00:00:00");
						
						Date lastGetDataDateTime = Utilities.getDateTimeFromString(lastGetDataDateTimeStr);
						Calendar lastUpdateDateTimeCalendar = new GregorianCalendar();
						Calendar lastGetDataDateTimeCalendar = new GregorianCalendar();
						boolean isLatestData = false;
						try {
							// The data counts as current only when the server time is equal to or
							// earlier than the stored time; a later server time, or a null date
							// making setTime throw, leaves isLatestData false and triggers a
							// download.
							lastUpdateDateTimeCalendar.setTime(lastUpdateDateTime);
							lastGetDataDateTimeCalendar.setTime(lastGetDataDateTime);
							if (!lastUpdateDateTimeCalendar.after(lastGetDataDateTimeCalendar)) {							
								isLatestData = true;							
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						if (!isLatestData) {
							// update data
							GetDataAsyncTask getDataAsyncTask = new GetDataAsyncTask(
									MainActivity.this, new GetDataAsyncTask.OnGetDataCompletedListener() {										
										@Override
										public void onGetDataCompleted() {											
											// After the download, the database is checked again:
											// with data it opens position 0, the Wi-Fi item,
											// otherwise it shows the network message if no dialog
											// is showing.
											CheckDataAsyncTask.OnCheckDataCompletedListener checkDataCompletedListener = new CheckDataAsyncTask.OnCheckDataCompletedListener() {												
												public void onCheckDataCompleted(Boolean hasData) {
													if (hasData == true) {
														// case ok
														// show menu of Hotspot information
														selectMenuListItem(0);				    		
												    	isFirstCreate = !isFirstCreate;	
													} else {
														// display no Hotspots data
														AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
														builder.setMessage(R.string.network_message);
														if (dialog == null || !dialog.isShowing()) {
															dialog = builder.create();
															dialog.show();
														}
													}
												}
											};											
											CheckDataAsyncTask checkDataAsyncTaskAgain = new CheckDataAsyncTask(checkDataCompletedListener);
											checkDataAsyncTaskAgain.execute(dBUtil);
										}
									});
							
							try {
								// A null currentLocation throws before execute is reached, so the
								// catch runs the task once with 0.0 coordinates.
								getDataAsyncTask.execute(dBUtil, currentLocation.getLatitude(), currentLocation.getLongitude());
							} catch(Exception ex) {
								ex.printStackTrace();
								getDataAsyncTask.execute(dBUtil, 0.0d, 0.0d);
							}
						} else {
							// Data is current, so only the database check runs before opening the
							// Wi-Fi item.
							CheckDataAsyncTask.OnCheckDataCompletedListener checkDataCompletedListener = new CheckDataAsyncTask.OnCheckDataCompletedListener() {												
								public void onCheckDataCompleted(Boolean hasData) {
									if (hasData == true) {
										// case ok
										// show menu of Hotspot information
										selectMenuListItem(0);				    		
								    	isFirstCreate = !isFirstCreate;	
									} else {
										// display no Hotspots data
										AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
										builder.setMessage(R.string.network_message);
										if (dialog == null || !dialog.isShowing()) {
											dialog = builder.create();
											dialog.show();
										}
									}
								}
							};											
							CheckDataAsyncTask checkDataAsyncTaskAgain = new CheckDataAsyncTask(checkDataCompletedListener);
							checkDataAsyncTaskAgain.execute(dBUtil);
						}
					}
				};
				
				// check whether there is any update? date/size
				GetHotspotMetaAsyncTask getHotspotMetaAsyncTask = new GetHotspotMetaAsyncTask(dateTimeListener);
				try {
					getHotspotMetaAsyncTask.execute();
				} catch (Exception ex) {
					ex.printStackTrace();
				}				
			} else {
				// no current data, download first
				GetDataAsyncTask getDataAsyncTask = new GetDataAsyncTask(
						this, new GetDataAsyncTask.OnGetDataCompletedListener() {
							
							@Override
							public void onGetDataCompleted() {
								CheckDataAsyncTask.OnCheckDataCompletedListener checkDataCompletedListener = new CheckDataAsyncTask.OnCheckDataCompletedListener() {												
									public void onCheckDataCompleted(Boolean hasData) {
										if (hasData == true) {
											// case ok
											// show menu of Hotspot information
											selectMenuListItem(0);				    		
									    	isFirstCreate = !isFirstCreate;	
										} else {
											// display no Hotspots data
											AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
											builder.setMessage(R.string.network_message);
											if (dialog == null || !dialog.isShowing()) {
												dialog = builder.create();
												dialog.show();
											}
										}
									}
								};											
								CheckDataAsyncTask checkDataAsyncTaskAgain = new CheckDataAsyncTask(checkDataCompletedListener);
								checkDataAsyncTaskAgain.execute(dBUtil);
							}
						});
						
				try {
					// Same fallback as above: without a fix, the download runs with 0.0
					// coordinates.
					getDataAsyncTask.execute(dBUtil, currentLocation.getLatitude(), currentLocation.getLongitude());
				} catch(Exception ex) {
					ex.printStackTrace();
					getDataAsyncTask.execute(dBUtil, 0.0d, 0.0d);
				}
			}
		} else { // in offline mode
			// start it locally
			// show menu of Hotspot information
			if (hasData) {
				try {
					selectMenuListItem(0);		    		
			    	isFirstCreate = !isFirstCreate;
				} catch (Exception ex) {
					ex.printStackTrace();
				}	
			} else {
				// display no Hotspots data
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.dialog_no_data_title);
					builder.setMessage(R.string.dialog_no_data_message);
					// Cancelable, so Back also dismisses the dialog and reaches the dismiss
					// listener below.
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					if (dialog == null || !dialog.isShowing()) {
						dialog = builder.create();
						// Any dismissal ends the activity: the OK button, Back, or the dismiss in
						// onPause; isFinishing avoids a second finish call.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {							
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (!MainActivity.this.isFinishing()) {
									finish();
								}
							}
						});
						dialog.show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Shared by getLocationNLaunch for both providers and removed in onPause.
	 */
	private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        	Log.d(Tag, "onLocationChanged");
            // Stored even when null, replacing any earlier fix.
            currentLocation = location;
            if (location != null) {
            	// save current location information
            	try {
    				SharedPreferences.Editor editor = settings.edit();
    				// SharedPreferences has no double type, so each coordinate is saved as its raw
    				// IEEE bits in a long; Double.longBitsToDouble turns it back into the same
    				// value.
    				editor.putLong("LastKnownLocationLatitude", Double.doubleToRawLongBits(location.getLatitude()));
    				editor.putLong("LastKnownLocationLongitude", Double.doubleToRawLongBits(location.getLongitude()));
    				editor.commit();
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
            }
            Log.d(Tag, "isFirstLocation: " + String.valueOf(isFirstLocation));
            // Only the first fix after a resume starts a check; it passes the isOnline field, not
            // a captured value, to showMenu.
            if (isFirstLocation) {
            	isFirstLocation = false;	
            	Log.d(Tag, "location is not null");
            	try {
            		CheckDataAsyncTask.OnCheckDataCompletedListener listener = new CheckDataAsyncTask.OnCheckDataCompletedListener() {
						@Override
						public void onCheckDataCompleted(Boolean hasData) {
							showMenu(isOnline, hasData);
						}
					};
					
					CheckDataAsyncTask checkDataAsyncTask = new CheckDataAsyncTask(listener);								
					checkDataAsyncTask.execute(dBUtil);
            	} catch (Exception ex) {
            		ex.printStackTrace();
            	}					
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        	// used to display the no location information dialog
        	if ((!isOnline || !isOnlineMode) && provider.contentEquals(LocationManager.GPS_PROVIDER)) {
        		// determine whether the GPS is available
 		        switch (status) {
 		            // Any GPS status other than AVAILABLE, such as out of service or temporarily
 		            // unavailable, shows the no-location dialog, but only when offline or with
 		            // online mode off.
 		            case LocationProvider.AVAILABLE:
 		                break;
 		            default:
 		                displayNoLocationDialog();
 		                break;
 		           }
 		        } 
        }
        
        @Override
        public void onProviderEnabled(String provider) {
        	Log.d(Tag, "enabled: " + provider);
        	try {
        		// Seeds currentLocation from the newly enabled provider; the result may be null if
        		// that provider has no fix yet.
        		currentLocation = locationManager.getLastKnownLocation(provider);
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
        
        @Override
        public void onProviderDisabled(String provider) {        	        	
        	Log.d(Tag, provider + " is disabled");
        }
    };
	
	public LocationClient getLocationClient() {
		return this.locationClient;
	}
	
	/**
	 * Registers a caller's listener with the same provider rule and timing as getLocationNLaunch;
	 * onPause removes only mLocationListener, so this listener stays registered until its owner
	 * removes it.
	 */
	public void updateCurrentLocation(LocationListener locationListener) {
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);		
        
        // start listening location updates
		if (isOnline && isOnlineMode) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LocationInterval, LocationDistance, locationListener);
		} 
		
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LocationInterval, LocationDistance, locationListener);
	}
	
	/**
	 * Uses the best enabled fine-accuracy provider; locationManager is assigned only in
	 * getLocationNLaunch and updateCurrentLocation, so one of them must have run first.
	 */
	public Location getLastKnownLocation() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String locationProvider = locationManager.getBestProvider(criteria, true);
		return locationManager.getLastKnownLocation(locationProvider);
	}
	
	/**
	 * Reports the online decision made in the latest onResume or by the mobile prompt.
	 */
	public boolean isOnline() {
		return isOnline;
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState == null) {
			outState = new Bundle();
		}
		if (outState != null) {
			// Stored under STATE_SELECTED_POSITION and read back in onCreate.
			outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
		}
	}
    
	/**
     * 	When using the ActionBarDrawerToggle, you must call it during
     * 	onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        try {
        	mDrawerToggle.syncState();
        } catch (Exception ex) {
    		ex.printStackTrace();
		}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        try {
        	mDrawerToggle.onConfigurationChanged(newConfig);
        } catch (Exception ex) {
    		ex.printStackTrace();
		}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
        	handled = true;
        } else {
        	item.getItemId();
        	
        	handled = super.onOptionsItemSelected(item);        	
        }
        
        return handled;
    }
    
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
    	// Returning true keeps the options menu shown, although the activity adds no items of its
    	// own.
    	menu.clear();
    	return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    	try {
    	    // if the drawer is open, disable the items
            boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
            
            if (menu != null) {
            	for (int i=0; i<menu.size(); i++) {
            		MenuItem menuItem = menu.getItem(i);
            		try {
	            		if (menuItem != null) {
	            			if (drawerOpen) {
	        	    			// disable
	            				menuItem.setEnabled(false);
	        	    		} else {
	        	    			// enable
	        	    			menuItem.setEnabled(true);
	        	    		}
	            		}
            		} catch(Exception ex) {
            			ex.printStackTrace();
            		}
            	}
            }
    	} catch (Exception ex) {
    		ex.printStackTrace();
		}
        return super.onPrepareOptionsMenu(menu);
    }
	
    public boolean isRunning() {
    	return isRunning;
    }
    
	/* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectMenuListItem(position);
        }
    }
    
    private class DrawerListAdapter extends ArrayAdapter<DrawerListItem> {
    	private int resource;
        private LayoutInflater inflater;
    	
        public DrawerListAdapter (Context ctx, int resourceId,
                ArrayList<DrawerListItem> objects) {
        	super(ctx, resourceId, objects);
        	 
            resource = resourceId;
            inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        // Builds the row of a drawer menu item
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Reuses a recycled row when one is given and inflates the layout only when
        	// convertView is null.
        	View row = convertView;
        	
        	if (row == null) {
        		row = inflater.inflate(resource, parent, false);
        	}
        	
        	TextView txt_menu = (TextView) row.findViewById(R.id.txt_menu);
        	
        	DrawerListItem item = getItem(position);
        	try {
        		txt_menu.setText(item.getTitle());
        		txt_menu.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        		
        		// hide the item if isOnlineOnly
	        	if (!isOnline) {
	        		if (item.isOnlineOnly()) {
	        			row.setVisibility(View.GONE);
	        		} else {
	        			row.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		row.setVisibility(View.VISIBLE);
	        	}
        	} catch (Exception ex) {
        		// hide the item
        		row.setVisibility(View.GONE);
        	}
            return row;
        }
    }
    
    private class DrawerItemSelectListener implements ListView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
    }
    
    /* A drawer listener can be used to respond to drawer events such as separating when a drawer becomes
     * visible or hidden, indicating that the navigation drawer is in use, displaying a context-sensitive contextual 
     * action bar. Extend the ActionBarDrawerToggle helper class to make a drawer toggle, 
     * then add it as a listener to the DrawerLayout 
     */
    private class DrawerToggle extends ActionBarDrawerToggle {
        
		public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int nImageResId, int nOpenResId, int nCloseResId) {
            super(activity, drawerLayout, nImageResId, nOpenResId, nCloseResId);           
        }
        
        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            // Triggers onPrepareOptionsMenu, which enables the items again.
            invalidateOptionsMenu();
        }
        
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            
            invalidateOptionsMenu();            
            
            // send event to GA            
            try {
            	// Get tracker.                    
            	Tracker tracker = ((WiFiHKApplication) getApplication()).getTracker(WiFiHKApplication.TrackerName.APP_TRACKER);
                // Set screen name.  
                tracker.setScreenName(GAScreenName);                    
                // Send a screen view.                    
                tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
            } catch (Exception ex) {
            	ex.printStackTrace();
            }        	
        }
        
        @Override
        public void onDrawerSlide (View drawerView, float slideOffset) {
        	super.onDrawerSlide(drawerView, slideOffset);
        	
        	// Raises the drawer above the content frame on every slide step and asks for a new
        	// layout so it is drawn on top.
        	mDrawerLayout.bringChildToFront(drawerView);
            mDrawerLayout.requestLayout();
        }
    }	
}
