// Stand-in for com.google.android.gms.maps.model.LatLng of Google Play services' Maps v2, which no
// registry serves: a point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Kept as given, whereas the real LatLng clamps latitude and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
