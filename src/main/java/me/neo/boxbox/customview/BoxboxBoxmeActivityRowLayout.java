/*
 * Activity row for a campaign join. setActivity casts the activity to BoxboxBoxmeActivity and sets
 * the date, merchant logo, campaign title and a message built by boxmeMessage. The status then
 * picks between two layouts. A pending join shows only the OTP line, and any other status shows
 * the used amount followed by the stamp image.
 */
package me.neo.boxbox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import me.neo.boxbox.R;
import me.neo.boxbox.model.BoxboxActivity;
import me.neo.boxbox.model.BoxboxBoxmeActivity;
import me.neo.boxbox.util.StringHelper;

public class BoxboxBoxmeActivityRowLayout extends BoxboxActivityRowLayout {

	private SuperRemoteImageView merchant_image;
	private SuperRemoteImageView stamp_image;

	private TextView date_time_text_view;
	private TextView campaign_name_text_view;
	private TextView amount_stamp_text_view;
	private TextView otp_text_view;
	private TextView msg_text_view;

	public BoxboxBoxmeActivityRowLayout(Context context) {
		this(context, null);
	}

	public BoxboxBoxmeActivityRowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BoxboxBoxmeActivityRowLayout(Context context, AttributeSet attrs,
			int defStyle) {
		// The layout is inflated after the base constructor, and the seven lookups below depend on
		// that order.
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				R.layout.boxbox_boxme_activity_row_layout, this);

		date_time_text_view = (TextView) findViewById(R.id.boxme_activity_row_date_time);
		campaign_name_text_view = (TextView) findViewById(R.id.boxme_activity_row_campaign_title);
		amount_stamp_text_view = (TextView) findViewById(R.id.boxme_activity_row_amount);
		otp_text_view = (TextView) findViewById(R.id.boxme_activity_row_otp);
		msg_text_view = (TextView) findViewById(R.id.boxme_activity_row_msg);

		merchant_image = (SuperRemoteImageView) findViewById(R.id.boxme_activity_row_merchant_image);
		stamp_image = (SuperRemoteImageView) findViewById(R.id.boxme_activity_row_stamp_image);
	} // end of constructor

	@Override
	public void setActivity(BoxboxActivity activity) {
		BoxboxBoxmeActivity boxme_activity = (BoxboxBoxmeActivity) activity;

		date_time_text_view.setText(StringHelper
				.activityDate(boxme_activity.created_date));
		merchant_image.setImageURL(boxme_activity.merchant_logo_src,
				R.drawable.image_icon_merchant);
		campaign_name_text_view.setText(boxme_activity.campaign_name);
		msg_text_view.setText(boxmeMessage(boxme_activity.merchant_name,
				boxme_activity.merchant_branch_name,
				boxme_activity.campaign_name));

		// status must not be null. Both branches set the visibility of the OTP, amount and stamp
		// views, so each call leaves all three in a known state whatever an earlier call showed.
		if (boxme_activity.status.equals(BoxboxBoxmeActivity.BOXME_PENDING)) {
			otp_text_view.setVisibility(View.VISIBLE);
			// For OTP 1234 the line reads "OTP = 1234".
			otp_text_view.setText("OTP = " + boxme_activity.OTP);
			amount_stamp_text_view.setVisibility(View.GONE);
			stamp_image.setVisibility(View.GONE);
		} else {
			otp_text_view.setVisibility(View.GONE);
			// With used_amount 3 this reads "<use text> 3 x ", and the stamp image shown next to
			// it completes the phrase.
			amount_stamp_text_view.setText(getResources().getString(
					R.string.htmltxt_use)
					+ " "
					+ boxme_activity.used_amount
					+ " x ");
			amount_stamp_text_view.setVisibility(View.VISIBLE);
			// The progress bar is turned off before the stamp loads, so only the image or its
			// empty-stamp fallback appears.
			stamp_image.disableProgressBar();
			stamp_image.setImageURL(boxme_activity.stamp_logo_src,
					R.drawable.image_stamp_empty);
			stamp_image.setVisibility(View.VISIBLE);
		}

	} // end of setActivity method

	/**
	 * Builds "<join> campaign <at> merchant", adding " <branch> branch_name" only when the branch
	 * is present. For example, campaign "Coffee", merchant "Shop" and branch "null" give "<join>
	 * Coffee <at> Shop". The branch is skipped when it is null or the literal text "null" in any
	 * letter case.
	 */
	private String boxmeMessage(String merchant_name, String branch_name,
			String campaign_name) {
		StringBuffer output = new StringBuffer();
		output.append(getResources().getString(R.string.htmltxt_join) + " ");
		output.append(campaign_name);
		output.append(" " + getResources().getString(R.string.htmltxt_at) + " ");
		output.append(merchant_name);
		if (branch_name != null && !branch_name.equalsIgnoreCase("null")) {
			output.append(" "
					+ getResources().getString(R.string.htmltxt_branch) + " ");
			output.append(branch_name);
		}
		return output.toString();
	} // end of boxmeMessage method

} // end of class
