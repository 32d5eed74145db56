/*
 * Lets the user write a comment about a merchant, pick public or private, and send it.
 * onCreateView inflates the form and maps each radio button id to the comment type string. The
 * submit button calls requestData only when the text is non-empty, and requestData passes the user
 * id, keys, stored merchant id, text and type to DataManager. onResume attaches this fragment as
 * the COMMENT_KEY delegate and onDestroy detaches it. receiveMerchantRequest shows the result in a
 * dialog whose button leaves the screen.
 */
package me.neo.boxbox.controller.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.neo.boxbox.R;
import me.neo.boxbox.controller.RootActivity;
import me.neo.boxbox.controller.SaveSharedPreference;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.data.receiver.protocol.MerchantRequestReceiverInterface;
import me.neo.boxbox.util.BoxboxEnum;

/**
 * Lets the user send a public or private comment about a merchant.
 */
public class CommentFragment extends Fragment implements DataManagerInterface,
		MerchantRequestReceiverInterface {

	private View layout;
	private EditText suggestion_edit;
	private Button submit_button;
	private RadioGroup cmtTypeGroup;
	private RadioButton cmtpublicButton;
	private RadioButton cmtprivateButton;
	
	/** Maps the radio button id to the comment type sent to the server */
	private SparseArray<String> cmtType = new SparseArray<String>();

	public CommentFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.layout = inflater.inflate(R.layout.comment_layout, container,
				false);
		ActionBar actionBar = (ActionBar) layout.findViewById(R.id.actionbar);
		actionBar.setTitle("แสดงความคิดเห็นต่อร้าน");
		this.suggestion_edit = (EditText) layout
				.findViewById(R.id.suggestion_recommendation_edit);
		this.cmtTypeGroup = (RadioGroup) layout
				.findViewById(R.id.commentType);
		this.submit_button = (Button) layout.findViewById(R.id.suggestion_submit);
		this.cmtpublicButton = (RadioButton) layout.findViewById(R.id.cmt_public);
		this.cmtprivateButton = (RadioButton) layout.findViewById(R.id.cmt_private);
		// Keys are the radio button view ids, which is what getCheckedRadioButtonId returns in
		// requestData. A repeated onCreateView overwrites the same two keys rather than adding
		// entries.
		cmtType.put(R.id.cmt_public, "public");
		cmtType.put(R.id.cmt_private, "private");
		// The home action starts the RootActivity intent, while a tap on the title only finishes
		// the hosting activity.
		actionBar.setHomeAction(new ActionBar.IntentAction(this.getContext(),
				RootActivity.createIntent(this.getContext()),
				R.drawable.backhome));
		actionBar.setOnTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// do something when the button is clicked
				getActivity().finish();

			}
		});
		// submit
		this.submit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Only an exactly empty string is rejected, so text of spaces alone is still
					// sent. An empty field shows a local error dialog and makes no request.
					if(!suggestion_edit.getText().toString().equals("")){
						requestData();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("ข้อผิดพลาดในการส่งข้อความ");
						builder.setMessage("ไม่มีข้อความ");
						builder.setNeutralButton(R.string.label_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					}
			}
		});
		return this.layout;
	}

	/**
	 * This method is implementation
	 * 
	 * @see #onResume method from Fragment Android Framework.
	 */
	@Override
	public void onResume() {
		/* Register this class as DataManager delegate for Response Message */
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.COMMENT_KEY, this);
		/* Set Portrait screen orientation */
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
			this.getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The delegate is attached again on every resume, so a reply that arrives after the
		// fragment returns to the foreground reaches this instance.
		super.onResume();
		/* Check for internet connectivity */
		ConnectivityManager cm = (ConnectivityManager) this.getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network, or one neither connected nor connecting, the user is sent to
		// RootActivity and this activity is closed. Otherwise nothing more happens here.
		if (!(netInfo != null && netInfo.isConnectedOrConnecting())) {
			startActivity(new Intent(this.getContext(), RootActivity.class));
			this.getActivity().finish();
		}
	}

	@Override
	public void onDestroy() {
		/* Detach this class, unless another comment screen has been attached since */
		DataManager.delegator_hash.remove(BoxboxEnum.DelegateKey.COMMENT_KEY, this);
		super.onDestroy();
	}

	/**
	 * The suffix list holds only the user id. The merchant id comes from shared preferences rather
	 * than from this fragment's arguments, so it must have been saved before submit is pressed.
	 */
	private void requestData() {
		ArrayList<String> suffixes = new ArrayList<String>(Arrays.asList(
				new String[] { DataManager.UserId }));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ApplicationKey",BoxboxEnum.URL.ApplicationKey);
		params.put("AuthenticationKey",DataManager.AuthenticationKey);		
		params.put("merchant_id",SaveSharedPreference.getMerchantIDcomment(this.getContext()));
		params.put("comment_content",suggestion_edit.getText().toString());
		int selectedId = cmtTypeGroup.getCheckedRadioButtonId();
		// If no radio button is checked, getCheckedRadioButtonId returns -1. That key is not in
		// cmtType, so comment_type is sent as null.
		params.put("comment_type",cmtType.get(selectedId));
		
		DataManager.requestCommentRequest(suffixes, params);
		
	}

	/**
	 * This is implemented according to
	 * 
	 * @see MerchantRequestReceiverInterface
	 */
	@Override
	public void receiveMerchantRequest(int response, String msg) {
		
		
		/* Display dialog with message and submit button */
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(R.string.suggestion_dialog_title);
		// Only the generic API success id is swapped for the suggestion-specific message. Any
		// other value is shown as given, so response must be a valid string resource id or
		// getString throws Resources.NotFoundException.
		if (response == R.string.api_success)
			response = R.string.suggestion_success;
		builder.setMessage(this.getResources().getString(response));
		builder.setNeutralButton(R.string.label_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Success and error replies both leave the comment screen once the dialog
						// is dismissed.
						getActivity().onBackPressed();
					}
				});
		builder.show();
	}

	private void resetInputFields() {
		/* Reset edit text */
		suggestion_edit.setText("");
	}

	@Override
	public ViewGroup getParentContainer() {
		// This stays null until onCreateView has run.
		return (ViewGroup) this.layout;
	}

	@Override
	public Context getContext() {
		// getActivity returns null while the fragment is detached, and callers such as requestData
		// would then pass null on.
		return this.getActivity();
	}

}
