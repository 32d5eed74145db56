/*
 * Map overlay that keeps its items in a list and shows a custom balloon on tap. addOverlay appends
 * an item and repopulates, after which the base class reads items back through size and
 * createItem. createBalloonOverlayView supplies the balloon view that displays each item's title,
 * snippet and image.
 */
package me.neo.boxbox.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

public class BoxboxCustomItemizedOverlay extends
		BalloonItemizedOverlay<BoxboxCustomOverlayItem> {

	private ArrayList<BoxboxCustomOverlayItem> overlays = new ArrayList<BoxboxCustomOverlayItem>();
	private Context context;

	public BoxboxCustomItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenter sets the marker's bounds so that its centre sits on each item's point.
		super(boundCenter(defaultMarker), mapView);
		context = mapView.getContext();
	}

	public void addOverlay(BoxboxCustomOverlayItem overlay) {
		overlays.add(overlay);
		// populate must run after every change to the list, so that the overlay rereads size() and
		// createItem() and draws the new item.
		populate();
	}

	@Override
	protected BoxboxCustomOverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, BoxboxCustomOverlayItem item) {
		return super.onBalloonTap(index, item);
	}

	@Override
	protected BalloonOverlayView<BoxboxCustomOverlayItem> createBalloonOverlayView() {
		// Uses the map view's context captured in the constructor.
		return new BoxboxCustomBalloonOverlayView(context,
				getBalloonBottomOffset());
	}

} // end of class
