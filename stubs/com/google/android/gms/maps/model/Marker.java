// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services' Maps v2, which no
// registry serves: a marker on the map with its title, snippet and position.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String title;
	private final String snippet;

	/**
	 * Public here, whereas real markers come only from GoogleMap.addMarker.
	 */
	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
