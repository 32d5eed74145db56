// Stand-in for com.google.android.gms.maps.model.CameraPosition of Google Play services' Maps v2, which
// no registry serves: where the camera looks and how close.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;

		public Builder target(LatLng location) {
			target = location;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		/**
		 * A null target is kept here, whereas the Play services builder rejects it.
		 */
		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
