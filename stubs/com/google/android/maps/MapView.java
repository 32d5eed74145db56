// Stand-in for com.google.android.maps.MapView of the Google Maps v1 add-on, which no registry serves:
// a frame that draws no map tiles; overlays add their views (balloons) onto it.
package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	/**
	 * The API key is ignored.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}
}
