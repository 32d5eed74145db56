/*
 * Test screen that shows a fixed status text, registers itself as a DataManager delegate through
 * attachDelegate, and on each button click builds a new parameter map holding the application key.
 */
package me.neo.boxbox.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import me.neo.boxbox.R;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.util.BoxboxEnum;

public class AllBadgeTestActivity extends Activity implements DataManagerInterface {

	public Context context;
	public TextView tv;
	public Button bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_badge);
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("not yet called");
		bt = (Button) findViewById(R.id.button);
		context = this;
		// Registration happens before the click listener is set, so the delegate is already
		// attached by the time the button can first be pressed.
		DataManager.attachDelegate(this);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
			}
		});
	}

	@Override
	public ViewGroup getParentContainer() {
		return null;
	}

	@Override
	public Context getContext() {
		return null;
	}
}
