/*
 * Fetches reference data and hotspot lists from the portal and turns the JSON replies into app
 * objects. Each method builds its own DefaultHttpClient, sends a POST to one URL from API, accepts
 * only status 200, and looks up member names in Result. Replies are read as an object whose Result
 * member holds an array of rows and whose Meta member holds LastTableUpdate. Failures are printed
 * and returned as null rather than thrown, while a bad single row is usually just skipped. Every
 * call blocks until the reply arrives or the timeout passes, so on Android it has to run off the
 * main thread; getHotspots also writes to the default SharedPreferences, which is why it takes a
 * Context.
 */
package org.lornero.wifihk.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lornero.wifihk.utilities.Area;
import org.lornero.wifihk.utilities.Hotspot;
import org.lornero.wifihk.utilities.Log;
import org.lornero.wifihk.utilities.ServiceProvider;
import org.lornero.wifihk.utilities.Utilities;
import org.lornero.wifihk.utilities.VenueType;

public class EndPoints {
	/**
	 * Used only to log each request URL before it is sent.
	 */
	private static final String Tag = "EndPoints";
	/**
	 * Used both to decode response bodies and to encode the district form body.
	 */
	private static final String Charset = "utf-8";
	/**
	 * In milliseconds: 1000 * 60 * 30 = 1,800,000, i.e. 30 minutes, applied by each method as both
	 * the connect timeout and the socket read timeout, so a stalled request can hold its caller
	 * that long.
	 */
	private static final int Timeout = (1000 * 60 * 30); 

	/**
	 * Posts an empty request to any address and returns the raw body as text, for callers that
	 * parse it themselves. Returns null for any status other than 200 and after a protocol or I/O
	 * failure, whose stack trace is printed; unlike the methods below it logs no URL.
	 */
	public static String GetWebString(String endpointAddress) {
		String result = null;
		// parsing the address of the web service
		Uri requestUri = Uri.parse(endpointAddress);
		
		// create http client
		HttpClient httpClient = new DefaultHttpClient();
		// set the timeout as 30 mins
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), Timeout);
		try {
			HttpPost post = new HttpPost(requestUri.toString());
			HttpResponse response = httpClient.execute(post);
			// retrieve the status
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Only exactly 200 counts as success; a 204 or a redirect status leaves result null.
			if(statusCode == 200) {
				// EntityUtils applies Charset only when the response does not declare a charset of
				// its own.
				result = EntityUtils.toString(response.getEntity(), Charset);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Asks the meta endpoint when the hotspot table last changed and parses Meta.LastTableUpdate
	 * with Utilities.getDateTimeFromString. Returns null on a non-200 status, when Meta is absent,
	 * on network failure, or when the body is not JSON or Meta lacks LastTableUpdate, since
	 * getString then throws JSONException.
	 */
	public static Date GetHotspotsLastUpdate() {
		Date lastUpdate = null;
		
		String endpointAddress = API.GetHotspotsMeta;
		
		// parsing the address of the web service
		Uri requestUri = Uri.parse(endpointAddress);
		Log.d(Tag, requestUri.toString());

		// create http client
		HttpClient httpclient = new DefaultHttpClient();
		// set the timeout as 30 mins
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), Timeout);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), Timeout);
		try {
			// execute the web service, and retrieve the result
			HttpPost post = new HttpPost(requestUri.toString());
			HttpResponse response = httpclient.execute(post);
			// retrieve the status
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200) {
				// successful
				// retrieve the result and parse into json format
				String strResult = EntityUtils.toString(response.getEntity(), Charset);
				JSONObject returnObject = new JSONObject(strResult);
				// check if the response contains the meta data
				if(returnObject.has(Result.Meta)) {
					JSONObject dataObject = returnObject.getJSONObject(Result.Meta);
					String lastTableUpdate = dataObject.getString(Result.LastTableUpdate);
					lastUpdate = Utilities.getDateTimeFromString(lastTableUpdate);
					
				}		
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lastUpdate;
	}
	
	/**
	 * Loads the area list. Returns null when the request fails, the status is not 200 or the reply
	 * has no Result member; a Result array whose rows are all rejected yields an empty list
	 * instead, so callers can tell the two cases apart.
	 */
	public static ArrayList<Area> getAreas() {
		String endpointAddress = API.GetArea;
		// parsing the address of the web service
		Uri requestUri = Uri.parse(endpointAddress);
		Log.d(Tag, requestUri.toString());

		// create http client
		HttpClient httpclient = new DefaultHttpClient();
		// set the timeout as 30 mins
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), Timeout);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), Timeout);
		try {
			// execute the web service, and retrieve the result
			HttpPost post = new HttpPost(requestUri.toString());
			HttpResponse response = httpclient.execute(post);
			// retrieve the status
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			if(statusCode == 200) {
				// successful
				// retrieve the result and parse into json format
				HttpEntity httpEntity = response.getEntity();
				String strResult = EntityUtils.toString(httpEntity, Charset);
				JSONObject areaListObject = new JSONObject(strResult);
				// check if the response contains the result
				if(areaListObject.has(Result.Result)) {
					JSONArray areaObjects = areaListObject.getJSONArray(Result.Result);
					ArrayList<Area> list = new ArrayList<Area>();
					for(int i=0; i<areaObjects.length(); i++) {
						JSONObject areaObject = areaObjects.getJSONObject(i);
						// Rows with id 0 or below are dropped. This getInt sits outside the
						// per-row try, so a row with a missing or non-numeric id throws
						// JSONException to the outer catch and the whole call returns null,
						// discarding areas already parsed.
						if(areaObject.getInt(Result.id) > 0) {
							// A row with a valid id but a missing name field is skipped on its own
							// and the loop goes on with the next row.
							try {
								Area area = new Area(areaObject.getInt(Result.id), areaObject.getString(Result.AreaEN), 
										areaObject.getString(Result.AreaTC), areaObject.getString(Result.AreaSC));
							list.add(area);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return list;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fetches the districts of one area, sending the id as a url-encoded form field, e.g. areaID 3
	 * gives the body AreaID=3. Unlike the other list methods it returns the Result array unparsed,
	 * leaving field extraction to the caller; null on any failure or when Result is absent.
	 */
	public static JSONArray getDistricts(int areaID) {
		String endpointAddress = API.GetDistricts;
		// parsing the address of the web service
		Uri requestUri = Uri.parse(endpointAddress);
		Log.d(Tag, requestUri.toString());

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// add area id as parameter
		nameValuePairs.add(new BasicNameValuePair(Parameters.AreaId, String.valueOf(areaID)));
		// create http client
		HttpClient httpclient = new DefaultHttpClient();
		// set the timeout as 30 mins
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), Timeout);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), Timeout);
		try {
			// execute the web service, and retrieve the result
			HttpPost post = new HttpPost(requestUri.toString());
			// The only request in this class that carries a body; the others post with none.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, Charset));
			HttpResponse response = httpclient.execute(post);
			// retrieve the status
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200) {
				// successful
				// retrieve the result and parse into json format
				String strResult = EntityUtils.toString(response.getEntity(), Charset);
				JSONObject districtListObject = new JSONObject(strResult);
				// check if the response contains the result
				if(districtListObject.has(Result.Result)) {
					return districtListObject.getJSONArray(Result.Result);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Loads venue types with the same rules as getAreas: null on failure or a missing Result,
	 * otherwise a list of the rows that parsed, possibly empty.
	 */
	public static ArrayList<VenueType> getVenueTypes() {
		String endpointAddress = API.GetVenueTypes;
		// parsing the address of the web service
		Uri requestUri = Uri.parse(endpointAddress);
		Log.d(Tag, requestUri.toString());

		// create http client
		HttpClient httpclient = new DefaultHttpClient();
		// set the timeout as 30 mins
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), Timeout);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), Timeout);
		try {
			// execute the web service, and retrieve the result
			HttpPost post = new HttpPost(requestUri.toString());

			HttpResponse response = httpclient.execute(post);
			// retrieve the status
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			if(statusCode == 200) {
				// successful
				// retrieve the result and parse into json format
				HttpEntity httpEntity = response.getEntity();
				String strResult = EntityUtils.toString(httpEntity, Charset);
				JSONObject venueTypeListObject = new JSONObject(strResult);
				// check if the response contains the result
				if(venueTypeListObject.has(Result.Result)) {
					JSONArray venueTypeObjects = venueTypeListObject.getJSONArray(Result.Result);
					ArrayList<VenueType> list = new ArrayList<VenueType>();
					for(int i=0; i<venueTypeObjects.length(); i++) {
						JSONObject venueTypeObject = venueTypeObjects.getJSONObject(i);
						
						// Rows with an empty code are dropped. This check runs outside the per-row
						// try, so a row with no VenueTypeCode key throws JSONException to the
						// outer catch and the call returns null.
						if(venueTypeObject.getString(Result.VenueTypeCode) != null &&
								!venueTypeObject.getString(Result.VenueTypeCode).isEmpty()) {
							// A missing name field drops only this row.
							try {
								VenueType venueType = new VenueType(venueTypeObject.getString(Result.VenueTypeCode),
										venueTypeObject.getString(Result.VenueTypeNameEN), 
										venueTypeObject.getString(Result.VenueTypeNameTC),
										venueTypeObject.getString(Result.VenueTypeNameSC));
								list.add(venueType);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return list;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	/**
	 * Loads service providers, each filled with three names, contact details, logo file name and
	 * enabled flag. Same null and empty-list rules as getAreas.
	 */
	public static ArrayList<ServiceProvider> getServiceProviders() {
		String endpointAddress = API.GetServiceProviders;
		// parsing the address of the web service
		Uri requestUri = Uri.parse(endpointAddress);
		Log.d(Tag, requestUri.toString());
		
		// create http client
		HttpClient httpclient = new DefaultHttpClient();
		// set the timeout as 30 mins
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), Timeout);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), Timeout);
		try {
			// execute the web service, and retrieve the result
			HttpPost post = new HttpPost(requestUri.toString());
			HttpResponse response = httpclient.execute(post);
			// retrieve the status
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
	
			if(statusCode == 200) {
				// successful
				// retrieve the result and parse into json format
				HttpEntity httpEntity = response.getEntity();
				String strResult = EntityUtils.toString(httpEntity, Charset);
				JSONObject serviceProviderListObject = new JSONObject(strResult);
				// check if the response contains the result
				if(serviceProviderListObject.has(Result.Result)) {
					JSONArray serviceProviderObjects = serviceProviderListObject.getJSONArray(Result.Result);
					ArrayList<ServiceProvider> list = new ArrayList<ServiceProvider>();
					for(int i=0; i<serviceProviderObjects.length(); i++) {
						JSONObject serviceProviderObject = serviceProviderObjects.getJSONObject(i);
						// A row needs a non-empty code; a row without the key at all aborts the
						// whole call through the outer catch, as in getVenueTypes.
						if(serviceProviderObject.getString(Result.ServiceProviderCode) != null &&
								!serviceProviderObject.getString(Result.ServiceProviderCode).isEmpty()) {
							// The provider is added only after every setter succeeds, so a row
							// lacking any contact, logo or IsEnabled field is left out entirely
							// rather than added half filled.
							try {
							ServiceProvider serviceProvider = new ServiceProvider(
									serviceProviderObject.getString(Result.ServiceProviderCode),
									serviceProviderObject.getString(Result.ServiceProviderNameEN),
									serviceProviderObject.getString(Result.ServiceProviderNameTC),
									serviceProviderObject.getString(Result.ServiceProviderNameSC));		
							
							serviceProvider.setServiceProviderContactInfo(
									serviceProviderObject.getString(Result.EnquiryHotline),
									serviceProviderObject.getString(Result.Email),
									serviceProviderObject.getString(Result.Website));
							serviceProvider.setLogoImagePath(serviceProviderObject.getString(Result.LogoImageFileName));
							serviceProvider.setEnabled(serviceProviderObject.getBoolean(Result.IsEnabled));
							list.add(serviceProvider);
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
					return list;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * Loads all hotspots and, when a position is given, stamps each with its distance from it. The
	 * position is not sent to the server; lat and lng only feed the distance. Returns null on
	 * failure or a missing Result, otherwise the parsed hotspots, possibly empty. Also stores the
	 * reply's LastTableUpdate in the default preferences under LastGetDataDateTime.
	 */
	public static ArrayList<Hotspot> getHotspots(Context context, double lat, double lng) {
		String endpointAddress = API.GetHotspots;
		// parsing the address of the web service
		Uri requestUri = Uri.parse(endpointAddress);
		Log.d(Tag, requestUri.toString());
	
		// create http client
		HttpClient httpclient = new DefaultHttpClient();
		// set the timeout as 30 mins
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), Timeout);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), Timeout);
		
		// Built once before the request and reused as the origin of every distance.
		LatLng currentLatLng = new LatLng(lat, lng);
		
		try {
			// execute the web service, and retrieve the result
			HttpPost post = new HttpPost(requestUri.toString());
			HttpResponse response = httpclient.execute(post);
			// retrieve the status
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			
			if(statusCode == 200) {
				// successful
				// retrieve the result and parse into json format
				HttpEntity httpEntity = response.getEntity();
				String strResult = EntityUtils.toString(httpEntity, Charset);
				JSONObject hotspotListObject = new JSONObject(strResult);
				// check if the response contains the result
				if(hotspotListObject.has(Result.Result)) {
					JSONArray hotspotObjects = hotspotListObject.getJSONArray(Result.Result);
					ArrayList<Hotspot> hotspots = new ArrayList<Hotspot>();
					for(int i=0; i<hotspotObjects.length(); i++) {
						JSONObject hotspotObject = hotspotObjects.getJSONObject(i);
						
						// Both HotspotID and LocationID must be non-empty; a row failing this is
						// skipped together with the preference update below. A row missing either
						// key throws outside the per-row try and ends the whole call with null.
						if(hotspotObject.getString(Result.HotspotID) != null && !hotspotObject.getString(Result.HotspotID).isEmpty()
							&& hotspotObject.getString(Result.LocationID)!=null && !hotspotObject.getString(Result.LocationID).isEmpty()) {
							// Any missing or mistyped field from here to the add, including the
							// nested ServiceProvider, District and VenueType objects, drops only
							// this hotspot.
							try {
							Hotspot hotspot = new Hotspot(hotspotObject.getString(Result.HotspotID),
									hotspotObject.getString(Result.LocationID),
									hotspotObject.getString(Result.LocationNameEN),
									hotspotObject.getString(Result.LocationNameTC),
									hotspotObject.getString(Result.LocationNameSC));
							
							hotspot.setHotspotLatLng(
									hotspotObject.getDouble(Result.Latitude),
									hotspotObject.getDouble(Result.Longitude));
									
							hotspot.setHotspotAddress(
									hotspotObject.getString(Result.AddressEN),
									hotspotObject.getString(Result.AddressTC),
									hotspotObject.getString(Result.AddressSC));
								
							hotspot.setFreePeriodMinute(hotspotObject.getInt(Result.FreePeriodMinute));
							hotspot.setFrequencyBandSupported(hotspotObject.getString(Result.FrequencyBandSupported));
							hotspot.setNumberOfAP(hotspotObject.getInt(Result.NumberOfAP));
							hotspot.setSessionLimitPerDay(hotspotObject.getInt(Result.SessionLimitPerDay));
							hotspot.setSSID(hotspotObject.getString(Result.SSID));
							hotspot.setStatus(hotspotObject.getString(Result.Status));
							hotspot.setSupportHotline(hotspotObject.getString(Result.SupportHotline));
							hotspot.setEnabled(hotspotObject.getBoolean(Result.IsEnabled));
							
							// Only the code or id is kept from each nested object.
							JSONObject serviceProviderObject = hotspotObject.getJSONObject(Result.ServiceProvider);
							hotspot.setServiceProviderCode(serviceProviderObject.getString(Result.ServiceProviderCode));
							
							JSONObject districtObject = hotspotObject.getJSONObject(Result.District);
							hotspot.setDistrictID(districtObject.getString(Result.DistrictID));

							JSONObject venueTypeObject = hotspotObject.getJSONObject(Result.VenueType);
							hotspot.setVenueTypeCode(venueTypeObject.getString(Result.VenueTypeCode));
							
							// A value of exactly 0 in either lat or lng counts as no position, and
							// distance is set to 0. computeDistanceBetween returns meters and the
							// int cast truncates, e.g. 152.8 m becomes 152.
							if(lat != 0 && lng!=0) {
								hotspot.setDistance((int)SphericalUtil.computeDistanceBetween(currentLatLng,
									new LatLng(hotspotObject.getDouble(Result.Latitude), hotspotObject.getDouble(Result.Longitude))
									));
							} else {
								hotspot.setDistance(0);
							}
							
							hotspots.add(hotspot);
							} catch (Exception e) {
								e.printStackTrace();
							}
			
							// Runs once per row that passed the ID check, even when building that
							// hotspot failed, and writes the same value each time. It sits outside
							// the per-row try, so a Meta object without LastTableUpdate throws
							// JSONException to the outer catch and the call returns null.
							if(hotspotListObject.has(Result.Meta)) {
								JSONObject metaObject = hotspotListObject.getJSONObject(Result.Meta);
								String lastTableUpdate = metaObject.getString(Result.LastTableUpdate);
								
								try {
									// The raw string is written only when it parses to a date, so
									// an unparseable value never replaces the stored one here.
									if(Utilities.getDateTimeFromString(lastTableUpdate) != null){
										SharedPreferences sharedPrefs  = PreferenceManager.getDefaultSharedPreferences(context);
										SharedPreferences.Editor editor = sharedPrefs.edit();
										editor.putString("LastGetDataDateTime", lastTableUpdate);
										// commit writes synchronously on this thread before
										// returning.
										editor.commit();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					return hotspots;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
}
