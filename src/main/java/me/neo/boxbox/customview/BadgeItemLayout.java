/*
 * Inflates a layout of a remote image above or beside a caption into this LinearLayout and keeps
 * both child views. Callers fill it either piece by piece or all at once through bindWithBadge,
 * which takes the image path and name from a Badge.
 */
package me.neo.boxbox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.neo.boxbox.R;
import me.neo.boxbox.model.Badge;

public class BadgeItemLayout extends LinearLayout {

	private SuperRemoteImageView badge_image;
	private TextView badge_text;

	public BadgeItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		// Inflating into this view must happen before the lookups below, since findViewById only
		// finds children already attached.
		LayoutInflater.from(context).inflate(R.layout.badge_item_layout, this);
		badge_image = (SuperRemoteImageView) findViewById(R.id.badge_item_image);
		badge_text = (TextView) findViewById(R.id.badge_item_text);
	}

	public BadgeItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BadgeItemLayout(Context context) {
		this(context, null);
	}

	/**
	 * Falls back to the badge placeholder drawable when the image cannot be shown.
	 */
	public void setImageURL(String image_URL) {
		badge_image.setImageURL(image_URL, R.drawable.badge_placeholder);
	}

	public void setImageURL(String image_URL, int default_resource) {
		badge_image.setImageURL(image_URL, default_resource);
	}

	public void setText(String text) {
		badge_text.setText(text);
	}

	/**
	 * Reads badge_image_path and badge_name straight from the fields, so aBadge must not be null.
	 */
	public void bindWithBadge(Badge aBadge) {
		setImageURL(aBadge.badge_image_path);
		setText(aBadge.badge_name);
	} // end of bindWithBadge method

}
