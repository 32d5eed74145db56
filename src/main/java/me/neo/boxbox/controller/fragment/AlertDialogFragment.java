/*
 * Builds an alert dialog from string resource ids, either with one OK button or with Yes and No
 * buttons. instantiate puts the title, message and mode in the fragment's arguments, and
 * onCreateDialog reads them back to build the matching dialog. Click listeners are plain fields
 * rather than arguments, so they must be set with setButtonListener before the dialog is created.
 */
package me.neo.boxbox.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import me.neo.boxbox.R;

public class AlertDialogFragment extends DialogFragment {
	
	public static enum MODE { OK_DIALOG, YES_NO_DIALOG };
	
	/**
	 * Used for the OK button in OK_DIALOG mode and the Yes button in YES_NO_DIALOG mode.
	 */
	OnClickListener	on_positive_listener;
	OnClickListener	on_negative_listener;

	public static AlertDialogFragment instantiate(int title, int message, MODE m)
	{
		AlertDialogFragment f = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		args.putSerializable("mode", m);
		f.setArguments(args);
		return f;
	}
	
	public void setButtonListener(OnClickListener p, OnClickListener n)
	{
		on_positive_listener = p;
		on_negative_listener = n;
	}
	
	/**
	 * Leaves any earlier negative listener in place.
	 */
	public void setButtonListener(OnClickListener p)
	{
		on_positive_listener = p;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		MODE mode = (MODE) getArguments().getSerializable("mode");
		
		AlertDialog return_object = null;
		switch(mode) {
			// Uses a neutral button, so the OK click goes to the positive listener.
			case OK_DIALOG: return_object = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.image_icon_alert_dialog)
							.setTitle(title).setMessage(message).setNeutralButton(R.string.alert_ok, on_positive_listener).create();
			break; 
			case YES_NO_DIALOG : return_object = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.image_icon_alert_dialog)
							.setTitle(title).setMessage(message).setPositiveButton(R.string.alert_yes, on_positive_listener)
							.setNegativeButton(R.string.alert_no, on_negative_listener).create();
			break;
		}
		
		return return_object;
	}
}
