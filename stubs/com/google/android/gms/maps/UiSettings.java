// Stand-in for com.google.android.gms.maps.UiSettings of Google Play services' Maps v2, which no
// registry serves: the map's controls; the stand-in draws none.
package com.google.android.gms.maps;

public final class UiSettings {

	/**
	 * Both setters ignore their argument.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
