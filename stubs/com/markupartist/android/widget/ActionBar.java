// Stand-in for com.markupartist.android.widget.ActionBar of the android-actionbar library, which no
// registry serves: a bar with a title, an optional home button and a row of action buttons, built on
// the library's R (com.markupartist.android.widget.actionbar.R) and the layouts actionbar and
// actionbar_item.
package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.actionbar.R;

/**
 * Inflates the actionbar layout into itself and keeps its home button, title and action row. Each
 * action button and the home button carry their Action as a tag, so the one shared onClick runs
 * whichever action was tapped. removeAction drops the first button whose tag is that same Action
 * instance.
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {

	private LayoutInflater inflater;
	private ImageButton homeButton;
	private TextView titleView;
	private LinearLayout actionsView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.actionbar, this);
		homeButton = (ImageButton) findViewById(R.id.actionbar_home_btn);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		actionsView = (LinearLayout) findViewById(R.id.actionbar_actions);
	}

	public void setHomeAction(Action action) {
		homeButton.setTag(action);
		homeButton.setOnClickListener(this);
		homeButton.setImageResource(action.getDrawable());
		homeButton.setVisibility(View.VISIBLE);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitle(int resid) {
		titleView.setText(resid);
	}

	public void setOnTitleClickListener(View.OnClickListener listener) {
		titleView.setOnClickListener(listener);
	}

	public void addAction(Action action) {
		ImageButton button = (ImageButton) inflater.inflate(R.layout.actionbar_item, actionsView, false);
		button.setImageResource(action.getDrawable());
		button.setTag(action);
		button.setOnClickListener(this);
		actionsView.addView(button);
	}

	public void removeAction(Action action) {
		for (int i = 0; i < actionsView.getChildCount(); i++) {
			if (actionsView.getChildAt(i).getTag() == action) {
				actionsView.removeViewAt(i);
				return;
			}
		}
	}

	public int getActionCount() {
		return actionsView.getChildCount();
	}

	@Override
	public void onClick(View view) {
		((Action) view.getTag()).performAction(view);
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	public static class IntentAction implements Action {
		private Context context;
		private Intent intent;
		private int drawable;

		public IntentAction(Context context, Intent intent, int drawable) {
			this.context = context;
			this.intent = intent;
			this.drawable = drawable;
		}

		@Override
		public int getDrawable() {
			return drawable;
		}

		@Override
		public void performAction(View view) {
			context.startActivity(intent);
		}
	}
}
