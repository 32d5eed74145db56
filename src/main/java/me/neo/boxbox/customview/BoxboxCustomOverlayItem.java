/*
 * Map overlay item that also carries an image URL. The balloon view reads it through getImageURL
 * to load the picture beside the title and snippet.
 */
package me.neo.boxbox.customview;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class BoxboxCustomOverlayItem extends OverlayItem {

	protected String imageURL;

	public BoxboxCustomOverlayItem(GeoPoint point, String title,
			String snippet, String imageURL) {
		super(point, title, snippet);
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageUrl) {
		imageURL = imageUrl;
	}

} // end of class
