package org.lornero.wifihk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.lornero.wifihk.utilities.DBUtil;
import org.lornero.wifihk.utilities.GetDataAsyncTask;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalServer;

/**
 * Does the host's part for the app under Robolectric: the portal server stand-in, the permission,
 * the connectivity, the location fix, the loopers, and reading what the screen shows.
 */
public class AppHost {

	/** Starts the portal server stand-in once per JVM and points the app's setting at it. */
	public static void startServer() throws Exception {
		if (System.getProperty("wifihk.server") == null) {
			System.setProperty("wifihk.server", new PortalServer(0, PortalServer.DefaultData).start());
		}
	}

	/** Grants the location permission and sets the connectivity: wifi, mobile or none. */
	public static void prepare(String network) {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		int type = "mobile".equals(network) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
		shadowOf(connectivity).setActiveNetworkInfo("none".equals(network) ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// Background tasks run in turn on the main thread, so a run is repeatable.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Delivers a GPS fix, as the device's location would; before the start, it is the last known one. */
	public static void locate(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(location);
		settle();
	}

	/** Starts the launcher activity with no location fix yet. */
	public static MainActivity launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller.get();
	}

	/** Fills the local database from the portal server, as the app's download does. */
	public static void download() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new GetDataAsyncTask(context, new GetDataAsyncTask.OnGetDataCompletedListener() {
			@Override
			public void onGetDataCompleted() {
			}
		}).execute(new DBUtil(context), 0.0d, 0.0d);
		settle();
	}

	public static Fragment content(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The texts of every row of a list, shown or not. */
	public static List<List<String>> rows(ListView listView) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			rows.add(texts(listView.getAdapter().getView(i, null, listView)));
		}
		return rows;
	}

	/** The first text of every row of a list: its name. */
	public static List<String> names(ListView listView) {
		List<String> names = new ArrayList<String>();
		for (List<String> row : rows(listView)) {
			names.add(row.get(0));
		}
		return names;
	}

	/** Lets the main looper run all that is due, background tasks included. */
	public static void settle() {
		for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Dialog shownDialog() {
		Dialog shown = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				shown = dialog;
			}
		}
		return shown;
	}

	/** The visible texts under a view, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** What the screen shows: the action bar's title, the drawer, the content and any dialog. */
	public static String screen(Activity activity) {
		StringBuilder screen = new StringBuilder();
		screen.append("Action bar: ").append(activity.getActionBar().getTitle()).append('\n');
		ViewGroup drawer = activity.findViewById(R.id.left_drawer);
		List<String> drawerItems = new ArrayList<String>();
		// A closed drawer is hidden; its items are listed all the same.
		for (int i = 0; i < drawer.getChildCount(); i++) {
			drawerItems.addAll(texts(drawer.getChildAt(i)));
		}
		screen.append("Drawer: ").append(drawerItems).append('\n');
		screen.append("Content: ").append(texts(activity.findViewById(R.id.content_frame))).append('\n');
		Dialog dialog = shownDialog();
		if (dialog != null) {
			screen.append("Dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
		}
		return screen.toString();
	}

	/** Draws the activity's window, and any dialog over it, into a PNG file. */
	public static void screenshot(Activity activity, String file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = shownDialog();
		if (dialog != null) {
			View dialogView = dialog.getWindow().getDecorView();
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
