/*
 * Form for suggesting a new merchant: name, area, free text, and an option to attach the device's
 * current location. onCreate reads the last known location once, from the best enabled provider
 * for coarse, low-power criteria. The submit button checks the fields, and requestData builds the
 * parameters and sends them through DataManager with the user id as the only suffix. Each resume
 * registers the fragment under the suggestion key. receiveMerchantRequest shows the outcome in a
 * dialog and, on success, clears the form and goes back. Resume also forces portrait and restarts
 * RootActivity when offline.
 */
package me.neo.boxbox.controller.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.neo.boxbox.R;
import me.neo.boxbox.controller.RootActivity;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.data.receiver.protocol.MerchantRequestReceiverInterface;
import me.neo.boxbox.util.BoxboxEnum;

public class SuggestionFragment extends Fragment implements DataManagerInterface, MerchantRequestReceiverInterface {
	
	/**
	 * Bound in onCreateView and read by the submit check and requestData, so they are valid only
	 * after the view exists.
	 */
	private EditText merchant_name_edit, merchant_location_edit, suggestion_edit;
	private CheckBox current_location_check;
	private LocationManager lm;
	private Location current_location;
	private Button submit_button;
	/**
	 * Root view kept so getParentContainer can return it.
	 */
	private View layout;
	
/****************************************************************************
 ****************************************************************************
                                Override Methods
 ****************************************************************************
 ****************************************************************************/
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// Get Location
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE); // Acquire a reference to the system Location Manager
        
        Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); // coarse accuracy
		criteria.setPowerRequirement(Criteria.POWER_LOW); // low power
		criteria.setAltitudeRequired(false); // not need altitude
		criteria.setBearingRequired(false); // not need bearing
		criteria.setSpeedRequired(false); // not need speed
		criteria.setCostAllowed(true); // allow cost
		
		// Passing true limits the choice to providers that are enabled.
		String best_location_provider = lm.getBestProvider(criteria, true);
	    // Read once, at creation. It is null when no provider is enabled or no fix is cached;
	    // the form then asks for the area.
	    current_location = best_location_provider == null ? null : lm.getLastKnownLocation(best_location_provider);
	    
        super.onCreate(savedInstanceState);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Create layout elements */
    	this.layout = inflater.inflate(R.layout.suggestion_layout, container, false);
    	
    	/* Init elements to layout items */
    	final ActionBar actionbar = (ActionBar) this.layout.findViewById(R.id.actionbar);
    	actionbar.setTitle(R.string.label_suggestion_header_title);
    	
    	this.merchant_name_edit = (EditText) this.layout.findViewById(R.id.suggestion_merchant_name_edit);
    	this.merchant_location_edit = (EditText) this.layout.findViewById(R.id.suggestion_merchant_location_edit);
    	this.suggestion_edit = (EditText) this.layout.findViewById(R.id.suggestion_recommendation_edit);
    	this.current_location_check = (CheckBox) this.layout.findViewById(R.id.suggestion_current_location_check);
    	this.submit_button = (Button) this.layout.findViewById(R.id.suggestion_submit);
    	
    	// Set home action
        ActionBar.IntentAction action = new ActionBar.IntentAction(getContext(), RootActivity.createIntent(getContext()), R.drawable.backhome);
        actionbar.setHomeAction(action);
        
        // Tapping the title finishes the host activity.
        actionbar.setOnTitleClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

        submit_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Name and suggestion are always required. Location text is required unless the
				// current-location box is ticked and a location was cached.
				boolean has_enough_data = !(merchant_name_edit.getText().toString().equals("") ||
											((!current_location_check.isChecked() || current_location == null) && merchant_location_edit.getText().toString().equals("")) ||
											suggestion_edit.getText().toString().equals(""));
				
				// Example: name "Cafe", suggestion text filled, area empty, box ticked and a
				// cached fix gives true and sends; the same input with no cached fix gives false
				// and shows the not-enough-parameters dialog.
				if (has_enough_data) {
					requestData();
				} else {
					// Validation failure shows a fixed title and message with a single OK button
					// that only dismisses.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getResources().getString(R.string.suggestion_fail));
					builder.setMessage(getResources().getString(R.string.api_not_enough_param));
					builder.setNeutralButton(R.string.label_ok,
				            new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				            }
				        });
					builder.show();
				}
				
			}
		});
    	
        return this.layout;
    }

	@Override
	public void onResume() {

		// Registration runs on every resume, before super.onResume, so the current instance is
		// attached under SUGGESTION_KEY.
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.SUGGESTION_KEY, this);
		
		int orientation = getResources().getConfiguration().orientation;
		// Forces portrait.
		if(orientation != Configuration.ORIENTATION_PORTRAIT) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();

		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// When offline, RootActivity is started and the host finished.
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			startActivity(new Intent(getContext(), RootActivity.class));
			getActivity().finish();
		}
	}
    
/****************************************************************************
 ****************************************************************************
                              Delegate Methods
 ****************************************************************************
 ****************************************************************************/
	
	private void requestData() {

		// The only path suffix is the user id.
		ArrayList<String> suffixes = new ArrayList<String>(Arrays.asList(DataManager.UserId));
		
		// setup parameters
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The literal text "(null)" is sent when the area field is blank, which the form allows
		// only when the checkbox is ticked and a location was cached.
		String area = "(null)";
		// Any non-empty area text replaces the placeholder.
		if (merchant_location_edit.getText() != null && !merchant_location_edit.getText().toString().equals(""))
			area = merchant_location_edit.getText().toString();
		parameters.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
		parameters.put("AuthenticationKey", DataManager.AuthenticationKey);
		parameters.put("MerchantName", merchant_name_edit.getText().toString());
		parameters.put("MerchantArea", area);
		parameters.put("MerchantDescription", suggestion_edit.getText().toString());
		// Coordinates are sent only when the box is ticked and a location was cached.
		if (current_location != null) {
			// The checkbox is read at send time, so unticking it after a fix was cached sends no
			// coordinates.
			if (current_location_check.isChecked()) {
				double latitude = current_location.getLatitude();
				double longitude = current_location.getLongitude();
				parameters.put("Latitude", String.valueOf(latitude));
				parameters.put("Longitude", String.valueOf(longitude));
			}
		}
		
		// The outcome comes back through receiveMerchantRequest.
		DataManager.requestMerchantRequest(suffixes, parameters);
	}

	@Override
	public void receiveMerchantRequest(int response, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.suggestion_dialog_title);
		// response is a string resource id. R.string.api_success is swapped for the
		// suggestion-specific success text; any other id is shown as it is, e.g. an error id shows
		// that error's text.
		int message = response;
		if (response == R.string.api_success) {
			message = R.string.suggestion_success;
		}
		builder.setMessage(getResources().getString(message));
		builder.setNeutralButton(R.string.label_ok,
	            new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                dialog.dismiss();
	            }
	        });
		builder.show();
		
		// The form is reset only on success, after the dialog has been shown.
		if (response == R.string.api_success) {
			resetInputFields();
		}
	}
	
	/**
	 * Clears all three fields and unticks the box, then onBackPressed leaves this screen.
	 */
	private void resetInputFields() {
		this.merchant_name_edit.setText("");
    	this.merchant_location_edit.setText("");
    	this.suggestion_edit.setText("");
    	this.current_location_check.setChecked(false);
    	getActivity().onBackPressed();
	}

/****************************************************************************
 ****************************************************************************
                            Public Interface Methods
 ****************************************************************************
 ****************************************************************************/

	@Override
	public ViewGroup getParentContainer() {
		// Cast of the inflated root; it is null until onCreateView has run.
		return (ViewGroup) layout;
	}

	@Override
	public Context getContext() {
		// Returns the host activity, which is null while the fragment is detached.
		return getActivity();
	}

}
