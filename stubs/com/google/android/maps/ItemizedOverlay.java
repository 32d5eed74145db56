// Stand-in for com.google.android.maps.ItemizedOverlay of the Google Maps v1 add-on, which no registry
// serves: a list of items that populate() reads from the subclass. With no map projection, a tap at a
// point hits the item at exactly that point.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> {

	private final ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * The default marker is ignored, so no item is ever drawn, whereas the add-on's overlay draws
	 * it for items that have no marker of their own.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected static Drawable boundCenter(Drawable balloon) {
		int halfWidth = balloon.getIntrinsicWidth() / 2;
		int halfHeight = balloon.getIntrinsicHeight() / 2;
		balloon.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			GeoPoint point = items.get(i).getPoint();
			if (point.getLatitudeE6() == p.getLatitudeE6() && point.getLongitudeE6() == p.getLongitudeE6()) {
				return onTap(i);
			}
		}
		return false;
	}
}
