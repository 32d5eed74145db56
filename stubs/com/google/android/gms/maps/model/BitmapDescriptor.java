// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services' Maps v2,
// which no registry serves: a marker image; the stand-in draws none.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
