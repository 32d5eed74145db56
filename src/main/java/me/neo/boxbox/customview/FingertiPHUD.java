/*
 * Overlay view that adds itself to a parent container on show and removes itself on hide. The hud
 * layout is inflated only when a parent is given to the constructor. A view built without a parent
 * stays empty, and show and hide do nothing until setParentContainer supplies one.
 */
package me.neo.boxbox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.neo.boxbox.R;

public class FingertiPHUD extends FrameLayout {

	ViewGroup parent_container;

	public FingertiPHUD(Context context) {
		this(null, context, null);
	}

	public FingertiPHUD(ViewGroup parent, Context context) {
		this(parent, context, null);
	}

	public FingertiPHUD(ViewGroup parent, Context context, AttributeSet attrs) {
		this(parent, context, attrs, 0);
	}

	public FingertiPHUD(ViewGroup parent, Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (parent!=null) {
			parent_container = parent;
			inflate(context, R.layout.hud, this);
		}
	}
	
	/**
	 * Sets only the container. It does not inflate the hud layout.
	 */
	public void setParentContainer(ViewGroup parent) {
		parent_container = parent;
	}

	public void show() {
		if (parent_container!=null) {
			// addView throws if this view already has a parent, so show should not be called twice
			// without hide in between.
			parent_container.addView(this);
		}
	}

	public void hide() {
		if (parent_container!=null) {
			parent_container.removeView(this);
		}
	}
	
} // end of class
