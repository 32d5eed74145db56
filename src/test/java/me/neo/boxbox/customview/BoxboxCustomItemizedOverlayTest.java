/*
 * Checks that tapping an item's point on a BoxboxCustomItemizedOverlay adds exactly one balloon
 * view to the MapView, showing that item's title and snippet.
 */
package me.neo.boxbox.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.R;

import org.junit.Test;

public class BoxboxCustomItemizedOverlayTest extends BoxboxTestCase {

	@Test
	public void tappingAnItemOpensItsBalloon() {
		MapView map = new MapView(context(), "key");
		BoxboxCustomItemizedOverlay overlay = new BoxboxCustomItemizedOverlay(
				context().getResources().getDrawable(R.drawable.marker_red), map);
		// GeoPoint takes micro-degrees. With two items, the test proves the balloon shows the
		// tapped item and not simply the first one added.
		overlay.addOverlay(new BoxboxCustomOverlayItem(new GeoPoint(13730300, 100494900), "Cafe One", "Silom", ""));
		BoxboxCustomOverlayItem second = new BoxboxCustomOverlayItem(new GeoPoint(13745600, 100534100), "Cafe Two",
				"Siam", "");
		overlay.addOverlay(second);

		assertTrue(overlay.onTap(second.getPoint(), map));

		assertEquals(1, map.getChildCount());
		assertEquals("Cafe Two", ((TextView) map.findViewById(R.id.boxbox_custom_balloon_item_title)).getText().toString());
		assertEquals("Siam", ((TextView) map.findViewById(R.id.boxbox_custom_balloon_item_snippet)).getText().toString());
	}
}
