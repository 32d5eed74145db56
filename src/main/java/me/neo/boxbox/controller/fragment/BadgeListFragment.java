/*
 * Shows the user's badges in a strip and all badges in a grid, marking which ones were obtained.
 * onResume registers the fragment as the badge delegate and asks DataManager for the user's
 * badges; receiveUserBadges fills the strip and only then requests all badges, so when
 * receiveAllBadges builds the grid adapter the user's list is already known. The adapter turns
 * that list into a map from badge id to obtained flag and draws unobtained badges as names without
 * images. onResume also locks the activity to portrait and, when no network is active or
 * connecting, opens RootActivity and finishes the host activity.
 */
package me.neo.boxbox.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.neo.boxbox.R;
import me.neo.boxbox.controller.RootActivity;
import me.neo.boxbox.customview.BadgeItemLayout;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.receiver.protocol.BadgeDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.model.Badge;
import me.neo.boxbox.util.BoxboxEnum;

public class BadgeListFragment extends Fragment implements DataManagerInterface, BadgeDataReceiverInterface {

	private GridView grid;
	private LinearLayout inner_layout;
	private FrameLayout main_frame;
	private ArrayList<Badge> all_badges;
	private ArrayList<Badge> user_badges;
	/**
	 * Mode values passed to requestData to choose which badge request is sent.
	 */
	private final int REQUEST_ALL_BADGES = 0;
	private final int REQUEST_USER_BADGES = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.badge_list_layout, container, false);
		inner_layout = (LinearLayout) layout.findViewById(R.id.badge_innerlayout);
		grid = (GridView) layout.findViewById(R.id.badge_list_grid_view);
		main_frame = (FrameLayout) layout.findViewById(R.id.main_frame);
		return layout;
	}

	@Override
	public void onResume()
	{
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.BADGE_KEY, this);
		// The request goes out before the network check below, and the all-badges request follows
		// from the user-badges reply.
		requestData(REQUEST_USER_BADGES);
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
	        getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	    }
		super.onResume();
		
		//********** check internet connection ***********//
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// An empty branch: with a connection nothing more happens here.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		} else {
			startActivity(new Intent(getContext(), RootActivity.class));
			getActivity().finish();
		}
	}
	
	private void requestData(int mode)
	{
		ArrayList<String> suffixes = new ArrayList<String>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
		params.put("AuthenticationKey", DataManager.AuthenticationKey);
		
		if (mode == REQUEST_USER_BADGES) {
			// User badges are requested with the user id as path suffix, all badges with the
			// suffix "all".
			suffixes.addAll(Arrays.asList(DataManager.UserId));
			DataManager.requestUserBadges(suffixes, params);
		} else if (mode == REQUEST_ALL_BADGES) {
			suffixes.addAll(Arrays.asList(new String[] { "all" }));
			DataManager.requestAllBadges(suffixes, params);
		}
	}
	
	@Override
	public void receiveAllBadges(Badge[] badges) {
		if (badges != null) {
			all_badges = new ArrayList<Badge>(Arrays.asList(badges));
			// If user_badges is still null here, the adapter builds no obtained map and every
			// badge shows as not obtained.
			BadgeImageAdapter adapter = new BadgeImageAdapter(getActivity(), all_badges, user_badges);
			grid.setAdapter(adapter);
		}
	}

	@Override
	public void receiveUserBadges(Badge[] badges) {
		if (badges != null) {
			user_badges = new ArrayList<Badge>(Arrays.asList(badges));
			// Old entries are removed first so repeated replies on each resume do not stack
			// duplicates.
			inner_layout.removeAllViews();
			for (Badge each_badge : user_badges) {
				BadgeItemLayout badge_item = new BadgeItemLayout(getActivity());
				badge_item.bindWithBadge(each_badge);
				inner_layout.addView(badge_item);
			}
			requestData(REQUEST_ALL_BADGES);
		}
	}
	
	@Override
	public ViewGroup getParentContainer() {
		return main_frame;
	}

	@Override
	public Context getContext() {
		return getActivity().getApplicationContext();
	}

	/**
	 * Grid adapter showing all badges, with the user's obtained badges marked
	 * 
	 */
	public class BadgeImageAdapter extends BaseAdapter {

		private Context		context;
		private ArrayList<Badge>	grid_badges;
		/**
		 * Maps badge id to its obtained flag; a repeated id keeps the flag of its last occurrence
		 * in the user's list.
		 */
		private HashMap<String, Boolean> check_obtained = new HashMap<String, Boolean>();

		/**
		 * Constructor : no badges
		 */
		BadgeImageAdapter(Context context) {
			this(context, null, null);
		}

		/**
		 * Constructor : gets the list of all badges and of the user's badges
		 */
		BadgeImageAdapter(Context context, ArrayList<Badge> badges, ArrayList<Badge> user_badges) {
			super();
			this.context = context;
			
			// The map is built only when both lists are given, so the one-argument constructor
			// shows everything as not obtained.
			if (badges != null && user_badges != null)
				buildObtainedHash(user_badges);
			
			setImages(badges);
		}

		private void buildObtainedHash(ArrayList<Badge> user_badges) {
			for (Badge b : user_badges)
				check_obtained.put(b.badge_id, b.isObtained());
		}
		
		/**
		 * set the badges to the Adapter
		 * 
		 * @param badges badges to show
		 */
		public void setImages(ArrayList<Badge> badges) {
			// A null list is ignored and the previous grid list stays in use.
			if (badges != null)
				grid_badges = badges;
		}

		/**
		 * Returns the amount of images we have defined.
		 */
		public int getCount() {
			return grid_badges.size();
		}

		/**
		 * Returns the badge at the given position
		 * 
		 * @param position
		 */
		public Object getItem(int position) {
			return grid_badges.get(position);
		}

		/**
		 * Returns the position
		 * 
		 * @param position
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns a badge view for the position specified; the badge image is
		 * shown only if the user has obtained it.
		 */
		public View getView(int position, View convert_view, ViewGroup parent) {
			Badge badge_data = grid_badges.get(position);
			
			boolean is_obtained;
			// A badge missing from the user's list counts as not obtained.
			if (check_obtained.containsKey(badge_data.badge_id)) {
				is_obtained = check_obtained.get(badge_data.badge_id);
			} else {
				is_obtained = false;
			}
			
			// A new item view is built for every position; convert_view is not reused.
			BadgeItemLayout badge_view = new BadgeItemLayout(context);
			if (is_obtained) {
				badge_view.bindWithBadge(badge_data);
			} else {
				// An unobtained badge shows an empty image URL and only its name.
				badge_view.setImageURL("");
				badge_view.setText(badge_data.badge_name);
			}
			return badge_view;
		}

	}

}
