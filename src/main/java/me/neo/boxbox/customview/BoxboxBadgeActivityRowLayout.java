/*
 * Activity row for an earned badge. The constructor inflates the badge row layout and caches the
 * date, message and image views. setActivity then fills them from a BoxboxBadgeActivity,
 * formatting the date through StringHelper.
 */
package me.neo.boxbox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import me.neo.boxbox.R;
import me.neo.boxbox.model.BoxboxActivity;
import me.neo.boxbox.model.BoxboxBadgeActivity;
import me.neo.boxbox.util.StringHelper;

public class BoxboxBadgeActivityRowLayout extends BoxboxActivityRowLayout {

	private TextView date_time_text_view;
	private TextView msg_text_view;
	private SuperRemoteImageView image_view;

	public BoxboxBadgeActivityRowLayout(Context context) {
		this(context, null);
	}

	public BoxboxBadgeActivityRowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BoxboxBadgeActivityRowLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				R.layout.boxbox_badge_activity_row_layout, this);
		date_time_text_view = (TextView) findViewById(R.id.badge_activity_row_date_time);
		msg_text_view = (TextView) findViewById(R.id.badge_activity_row_msg);
		image_view = (SuperRemoteImageView) findViewById(R.id.badge_activity_row_image);
	} // end of constructor

	@Override
	public void setActivity(BoxboxActivity activity) {
		// The row must be given a BoxboxBadgeActivity. Any other BoxboxActivity subtype throws
		// ClassCastException here.
		BoxboxBadgeActivity badge_activity = (BoxboxBadgeActivity) activity;

		// Uses the merchant icon as the fallback image when badge_src cannot be shown.
		image_view.setImageURL(badge_activity.badge_src,
				R.drawable.image_icon_merchant);
		// created_date is passed to StringHelper.activityDate for display rather than shown raw.
		date_time_text_view.setText(StringHelper
				.activityDate(badge_activity.created_date));
		msg_text_view.setText(badge_activity.shared_msg);
	} // end of setActivity method

} // end of class
