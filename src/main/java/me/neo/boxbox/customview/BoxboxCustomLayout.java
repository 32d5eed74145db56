package me.neo.boxbox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.neo.boxbox.R;

/**
 * Frame layout holding the normal custom layout.
 */
public class BoxboxCustomLayout extends FrameLayout {

	public Context context;
	public TextView text_view;

	public BoxboxCustomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Set before init(), which inflates with this context.
		this.context = context;
		init();
	} // end of constructor

	public BoxboxCustomLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	} // end of constructor

	public BoxboxCustomLayout(Context context) {
		this(context, null);
	} // end of constructor

	private void init() {
		// Adds the inflated layout as a child of this frame.
		inflate(context, R.layout.boxbox_custom_normal_layout, this);
	} // end of init method

} // end of class
