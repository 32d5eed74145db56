// Stand-in for com.google.android.gms.maps.SupportMapFragment of Google Play services' Maps v2, which
// no registry serves: a support Fragment (usable as <fragment android:name=...>) holding one GoogleMap
// stand-in; its view is an empty frame, as nothing is drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	/**
	 * Always returns the same map, even before onCreateView; the Play services method can return
	 * null when no map is ready.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
