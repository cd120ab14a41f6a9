package org.lornero.wifihk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

import org.lornero.wifihk.utilities.Hotspot;

/**
 * The online hotspot list: the same list, filter and search as HotspotListFragment, with a map
 * above it that pins every listed hotspot. A row opens the details with a map.
 */
public class HotspotListWMapsFragment extends HotspotListFragment {
	public static final String FragmentTag = "HotspotListWMapsFragment";

	// Default zoom level for maps
	private static final float DefaultZoom = 14;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the kept view is detached from its old container
		// before it is returned again.
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Inflating again throws while the map fragment of the first inflation is still
		// registered; the kept view, whose list and label the fields still hold, is returned.
		try {
			view = super.onCreateView(inflater, container, savedInstanceState);
		} catch (InflateException e) {
			/* map is already there, just return view as it is */
		}
		return view;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_hotspot_list_w_maps;
	}

	@Override
	protected Fragment newHotspotDetailsFragment() {
		return new HotspotDetailsWMapsFragment();
	}

	@Override
	protected void onHotspotsListed(ArrayList<Hotspot> hotspots) {
		try {
			GoogleMap googleMap = ((SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.maps_hotspot_list)).getMap();
			googleMap.clear();
			Locale currentLocale = ((WiFiHKApplication) getActivity().getApplication()).getCurrentlocale();
			for (Hotspot hotspot : hotspots) {
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(new LatLng(hotspot.getLatitude(), hotspot.getLongitude()));
				if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
					markerOptions.title(hotspot.getLocationNameTC());
				} else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
					markerOptions.title(hotspot.getLocationNameSC());
				} else {
					markerOptions.title(hotspot.getLocationNameEN());
				}
				googleMap.addMarker(markerOptions);
			}
			// The list comes nearest or first by name, so the camera centres on its first hotspot.
			if (!hotspots.isEmpty()) {
				CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
				cameraPositionBuilder.target(new LatLng(hotspots.get(0).getLatitude(), hotspots.get(0).getLongitude()));
				cameraPositionBuilder.zoom(DefaultZoom);
				googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
