// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services' Maps v2, which no
// registry serves: the camera position a move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
