/*
 * Activity row for a purchase. setActivity casts the activity to BoxboxTransactionActivity and
 * sets the merchant logo, formatted date and shared message. Only the stamp sub type shows the
 * stamp image and an amount line built by getStampText, and every other sub type hides both.
 */
package me.neo.boxbox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import me.neo.boxbox.R;
import me.neo.boxbox.model.BoxboxActivity;
import me.neo.boxbox.model.BoxboxTransactionActivity;
import me.neo.boxbox.util.StringHelper;

public class BoxboxTransactionActivityRowLayout extends
		BoxboxActivityRowLayout {

	private SuperRemoteImageView merchant_image;
	private SuperRemoteImageView stamp_image;

	private TextView date_time_text_view;
	private TextView amount_stamp_text_view;
	private TextView msg_text_view;

	public BoxboxTransactionActivityRowLayout(Context context) {
		this(context, null);
	}

	public BoxboxTransactionActivityRowLayout(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BoxboxTransactionActivityRowLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater
				.from(context)
				.inflate(R.layout.boxbox_transaction_activity_row_layout, this);

		date_time_text_view = (TextView) findViewById(R.id.transaction_activity_row_date_time);
		msg_text_view = (TextView) findViewById(R.id.transaction_activity_row_msg);

		merchant_image = (SuperRemoteImageView) findViewById(R.id.transaction_activity_row_merchant_image);
		stamp_image = (SuperRemoteImageView) findViewById(R.id.transaction_activity_row_stamp_image);
		amount_stamp_text_view = (TextView) findViewById(R.id.transaction_activity_row_amount);
	} // end of constructor

	@Override
	public void setActivity(BoxboxActivity activity) {
		// Passing any other BoxboxActivity subtype throws ClassCastException.
		BoxboxTransactionActivity transaction_activity = (BoxboxTransactionActivity) activity;
		merchant_image.setImageURL(transaction_activity.merchant_logo_src,
				R.drawable.image_icon_merchant);
		date_time_text_view.setText(StringHelper
				.activityDate(transaction_activity.created_date));
		msg_text_view.setText(transaction_activity.shared_msg);

		// sub_type must not be null; other sub types hide the stamp views.
		if (transaction_activity.sub_type
				.equals(BoxboxTransactionActivity.TRANSACTION_STAMP)) {
			// The progress bar is turned off first, so the stamp shows either the loaded logo or
			// the empty-stamp fallback.
			stamp_image.disableProgressBar();
			stamp_image.setImageURL(transaction_activity.stamp_logo_src,
					R.drawable.image_stamp_empty);
			stamp_image.setVisibility(View.VISIBLE);
			amount_stamp_text_view.setText(getStampText(
					transaction_activity.stamp_amount,
					transaction_activity.amount));
			amount_stamp_text_view.setVisibility(View.VISIBLE);
		} else {
			// Both stamp views are hidden explicitly, so a row earlier filled by a stamp
			// transaction does not keep them visible.
			stamp_image.setVisibility(View.GONE);
			amount_stamp_text_view.setVisibility(View.GONE);
		}
	} // end of setActivity method

	/**
	 * Puts the paid amount before the stamp count. For example, amount "100" and stamp_amount "2"
	 * give "100 THB = 2 x ", and the stamp image follows.
	 */
	private String getStampText(String stamp_amount, String real_amount) {
		return real_amount + " THB = " + stamp_amount + " x ";
	} // end of getStampText method

} // end of class
