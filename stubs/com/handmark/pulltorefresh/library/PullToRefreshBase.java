// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of the Android-PullToRefresh
// library, which no registry serves: a header line over a refreshable view; a downward drag that starts
// while the view is scrolled to its top calls the OnRefreshListener when released, and the view stays
// refreshing (header shown) until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private final TextView headerView;
	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setVisibility(View.GONE);
		addView(headerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerView.setText(label);
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Take over the drag only when it pulls down from the top of the view.
			return !refreshing && event.getY() - downY > touchSlop && !refreshableView.canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any release more than the touch slop below the down point starts a refresh, with no
		// pull-distance threshold or header animation as in the library.
		if (event.getAction() == MotionEvent.ACTION_UP && !refreshing && event.getY() - downY > touchSlop) {
			refreshing = true;
			headerView.setVisibility(View.VISIBLE);
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		}
		return true;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
