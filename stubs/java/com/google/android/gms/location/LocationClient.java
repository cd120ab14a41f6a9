// Stand-in for Google Play services location (a device service, not rebuilt here). The app never
// connects one; the device's location comes from the framework's LocationManager.
package com.google.android.gms.location;

public class LocationClient {

	public void disconnect() {
	}
}
