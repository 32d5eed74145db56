// Stand-in for com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay of the
// android-mapviewballoons library, which no registry serves: tapping an item shows its balloon on the
// MapView, made once by createBalloonOverlayView and filled with each tapped item; tapping the
// balloon calls onBalloonTap.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;
	private BalloonOverlayView<Item> balloonView;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	public int getBalloonBottomOffset() {
		// No offset is set in the stand-in.
		return 0;
	}

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	protected abstract BalloonOverlayView<Item> createBalloonOverlayView();

	@Override
	protected final boolean onTap(final int index) {
		final Item item = getItem(index);
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			// Added with no layout position, so the balloon is not placed at the item's point and
			// the map does not move to it, unlike the library.
			mapView.addView(balloonView);
		}
		balloonView.setData(item);
		balloonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBalloonTap(index, item);
			}
		});
		return true;
	}
}
