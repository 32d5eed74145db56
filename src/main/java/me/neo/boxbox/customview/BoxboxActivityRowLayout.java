/*
 * Base row view for activity lists. Every constructor chains to the three-argument form, and
 * setActivity is the hook that subclasses override to fill their own inflated views.
 */
package me.neo.boxbox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import me.neo.boxbox.model.BoxboxActivity;

public class BoxboxActivityRowLayout extends RelativeLayout {

	public BoxboxActivityRowLayout(Context context) {
		this(context, null);
	}

	public BoxboxActivityRowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BoxboxActivityRowLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Does nothing here, so a plain instance shows no activity data.
	 */
	public void setActivity(BoxboxActivity activity) {}

} // end of class
