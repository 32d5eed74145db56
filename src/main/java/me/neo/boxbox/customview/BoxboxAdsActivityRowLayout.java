/*
 * Activity row for ads. It inflates its own layout into the RelativeLayout base once the base
 * constructor has run, and it keeps a handle to the row image.
 */
package me.neo.boxbox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import me.neo.boxbox.R;
import me.neo.boxbox.model.BoxboxActivity;

public class BoxboxAdsActivityRowLayout extends BoxboxActivityRowLayout {

	private ImageView image_view;

	public BoxboxAdsActivityRowLayout(Context context) {
		this(context, null);
	}

	public BoxboxAdsActivityRowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BoxboxAdsActivityRowLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				R.layout.boxbox_ads_activity_row_layout, this);
		image_view = (ImageView) findViewById(R.id.ads_activity_row_image);
	} // end of constructor

	/**
	 * The activity is not read. The row keeps whatever image the inflated layout defines.
	 */
	@Override
	public void setActivity(BoxboxActivity activity) {
	} // end of setActivity method

} // end of class
