// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Play services'
// Maps v2, which no registry serves.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	/**
	 * The resource id is ignored.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
