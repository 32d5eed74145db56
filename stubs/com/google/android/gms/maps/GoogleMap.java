// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services' Maps v2, which no registry
// serves: a map that draws nothing, keeps the markers added and its camera position, and hands its
// listeners the marker they are called for. Not in the real API, for tests: getMarkers, clickMarker
// (a tap on a marker) and clickInfoWindow (a tap on a marker's info window).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		// No location layer is drawn.
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public final void animateCamera(CameraUpdate update) {
		// The position changes at once, whereas the real map moves there over time.
		cameraPosition = update.position;
	}

	public final CameraPosition getCameraPosition() {
		// Null until animateCamera is called, unlike the real map, which always has a camera
		// position.
		return cameraPosition;
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public final void clear() {
		markers.clear();
	}

	/** Stand-in only: the markers added, oldest first. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Stand-in only: a tap on the marker. Unless the click listener consumes it, the marker's info
	 * window opens: the adapter's getInfoWindow, else its getInfoContents, is returned (null when the
	 * tap was consumed or no adapter is set). */
	public View clickMarker(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return null;
		}
		if (infoWindowAdapter == null) {
			return null;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		return window != null ? window : infoWindowAdapter.getInfoContents(marker);
	}

	/** Stand-in only: a tap on the marker's open info window. */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
