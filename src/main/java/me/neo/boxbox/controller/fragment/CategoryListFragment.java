package me.neo.boxbox.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import me.neo.boxbox.R;
import me.neo.boxbox.controller.ActivityInTab;
import me.neo.boxbox.controller.CardPagerActivity;
import me.neo.boxbox.controller.RootActivity;
import me.neo.boxbox.customview.SuperRemoteImageView;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.MerchantTrie;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.data.receiver.protocol.MerchantCategoryDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.MerchantDataReceiverInterface;
import me.neo.boxbox.model.Merchant;
import me.neo.boxbox.model.MerchantCategory;
import me.neo.boxbox.util.BoxboxEnum;

/**
 * This class is responsible for displaying all category list in this app.
 */
public class CategoryListFragment extends Fragment implements
		MerchantCategoryDataReceiverInterface, MerchantDataReceiverInterface,
		View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher,
		DataManagerInterface {

	/** Category id always refers to main category page */
	private MerchantCategory ALL_CATEGORY;
	/** Not found merchant entity used for nullable merchant response */
	private Merchant NOT_FOUND_MERCHANT;

	private ListView list_view;
	private EditText search_edit_text;
	private Button clear_button;
	private MerchantCategoryListAdapter merchant_category_adapter;
	private MerchantListAdapter merchant_adapter;
	private MerchantTrie dictionary;
	private FrameLayout main_frame;
	/**
	 * Bundle to store saved instance of this fragment
	 */
	private Bundle bundle;
	/**
	 * List of merchant categories in this application. When
	 * #receiveMerchantCategories method get called, this list will contain all
	 * merchant categories plus the All category
	 */
	private ArrayList<MerchantCategory> categories;
	public final int PAGE_CARD_INDEX = 0;
	public final int PAGE_CARD_LIST = 1;
	public int cardPage = PAGE_CARD_INDEX;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.cardPage = this.PAGE_CARD_INDEX;
		// Built here rather than in field initializers because getResources() needs the fragment
		// attached to its activity.
		this.ALL_CATEGORY = new MerchantCategory(MerchantCategory.ALL_CATEGORY_ID, this.getResources()
				.getString(R.string.all), this.getResources().getString(
				R.string.empty));
		this.NOT_FOUND_MERCHANT = new Merchant(Merchant.NOT_FOUND_ID, this.getResources()
				.getString(R.string.not_found), this.getResources().getString(
				R.string.empty));
		this.bundle = new Bundle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.category_list_layout,
				container, false);
		this.list_view = (ListView) layout.findViewById(R.id.list_categorylist);
		this.search_edit_text = (EditText) layout
				.findViewById(R.id.edit_text_categorylist);
		this.clear_button = (Button) layout
				.findViewById(R.id.button_categorylist);
		this.merchant_adapter = new MerchantListAdapter();
		this.merchant_category_adapter = new MerchantCategoryListAdapter();
		this.main_frame = (FrameLayout) layout.findViewById(R.id.main_frame);

		/* @hack this should be in onCreate lifecycle event */
		this.search_edit_text.addTextChangedListener(this);
		this.clear_button.setOnClickListener(this);

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		RootActivity.showTabs();
		ConnectivityManager cm = (ConnectivityManager) this.getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// Data is requested again on every resume while a network is available. With no network,
		// the user is sent to RootActivity and this activity is finished.
		if ((netInfo != null && netInfo.isConnectedOrConnecting())) {
			this.requestData();
		} else {
			startActivity(new Intent(this.getContext(), RootActivity.class));
			this.getActivity().finish();
		}

	}

	public void requestData() {
		/* GET a collection of merchant category */
		DataManager.attachDelegateWithKey(
				BoxboxEnum.DelegateKey.MERCHANT_CATEGORY_LIST_KEY, this);
		/* GET by merchant search id to get merchant grid */
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.MERCHANT_GRID_KEY, this);

		ArrayList<String> suffixes = new ArrayList<String>();
		suffixes.add(DataManager.UserId);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ApplicationKey",
				BoxboxEnum.URL.ApplicationKey);
		params.put("AuthenticationKey",
				DataManager.AuthenticationKey);
		DataManager.requestMerchantCategories(suffixes, params);

		// The same list goes to both calls. "0" is appended only after the category request has
		// been issued, so the merchant request gets UserId followed by "0". "0" is also the id
		// given to ALL_CATEGORY in onCreate.
		suffixes.add(MerchantCategory.ALL_CATEGORY_ID);
		DataManager.requestMerchants(suffixes, params);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); // save the base state
	}

	/**
	 * Callback function which get called when response from request merchant
	 * categories are available.
	 */
	@Override
	public void receiveMerchantCategories(MerchantCategory[] merchant_categories) {
		/* Re-initialize the merchant list array */
		if (merchant_categories != null) {
			// If the response is null, the previous categories are kept, and the call below
			// rebinds them if there are any. ALL_CATEGORY is appended last, so it appears at the
			// bottom of the list.
			this.categories = new ArrayList<MerchantCategory>(
					Arrays.asList(merchant_categories));
			this.categories.add(this.ALL_CATEGORY);
		}
		this.notifyItemsChanged();
	}

	/**
	 * Callback function which get called when response from request merchants
	 * are available. Merchants are loaded into trie dictionary.
	 */
	@Override
	public void receiveMerchants(Merchant[] merchants) {
		if (merchants != null) {
			// The HashSet collapses merchants that are equal under Merchant's equals/hashCode. A
			// null response keeps the previous dictionary.
			this.dictionary = new MerchantTrie(new HashSet<Merchant>(
					Arrays.asList(merchants)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_categorylist:
			// Clearing the text fires onTextChanged with an empty string, which switches the list
			// back to categories.
			this.search_edit_text.setText(R.string.empty);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		InputMethodManager imm = (InputMethodManager) this.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.search_edit_text.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// move to page list
		this.cardPage = PAGE_CARD_LIST;
		// check if merchant request && move to card list fragment
		if (view.getTag(R.id.merchant_id) != null) {
			Bundle bundle = new Bundle();
			bundle.putString(
					this.getResources().getString(R.id.merchant_id),
					view.getTag(R.id.merchant_id).toString());

			Intent intentToCardPager = new Intent(getActivity(),
					CardPagerActivity.class);
			intentToCardPager.putExtras(bundle);
			startActivity(intentToCardPager);
		}
		// check if category list request && move to grid fragment
		if (view.getTag(R.id.merchant_category_id) != null) {
			MerchantGridFragment grid_fragment = new MerchantGridFragment();
			this.bundle.putString(
					this.getResources().getString(R.id.merchant_category_id),
					view.getTag(R.id.merchant_category_id).toString());
			grid_fragment.setArguments(this.bundle);
			((ActivityInTab) this.getActivity()).navigateTo(grid_fragment);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// do nothing
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		/* Initialize merchants which correspond to input characters */
		this.notifyItemsChanged(s.toString());
	}

	/**
	 * Initialize listview with category according to category array data
	 */
	private void notifyItemsChanged() {
		if (categories != null) {
			merchant_category_adapter.setItems(categories);
			this.list_view.setAdapter(merchant_category_adapter);
			// The search list sets the same item click listener.
			this.list_view.setOnItemClickListener(this);
			this.list_view.invalidateViews();
		}
	}

	/**
	 * Initialize listview with merchant name which correspond to the input of
	 * user while using search field.
	 * 
	 * @param input
	 */
	private void notifyItemsChanged(String input) {
		if (dictionary != null) {
			// Empty input means the search was cleared, so the category list is restored.
			if (input.isEmpty()) {
				this.notifyItemsChanged();
			} else {
				// Matches for the typed prefix come from the trie built in receiveMerchants. While
				// no merchants have arrived, dictionary is null and typing leaves the list as it
				// is.
				ArrayList<Merchant> merchants = (ArrayList<Merchant>) this.dictionary.getMerchants(input);
				if (!merchants.isEmpty()) {
					this.merchant_adapter.setItems(merchants);
				} else {
					// With no match, the list shows a single NOT_FOUND_MERCHANT row. That row is
					// tagged "-1", so tapping it opens CardPagerActivity with merchant id "-1".
					this.merchant_adapter.setItems(new ArrayList<Merchant>(
							Arrays.asList(NOT_FOUND_MERCHANT)));
				}
				// notify
				this.list_view.setAdapter(merchant_adapter);
				this.list_view.setOnItemClickListener(this);
				this.list_view.invalidateViews();
			}
		}
	}

	@Override
	public ViewGroup getParentContainer() {
		return this.main_frame;
	}

	@Override
	public Context getContext() {
		// Returns the application context, not the activity. It is used only to build the offline
		// redirect Intent in onResume.
		return this.getActivity().getApplicationContext();
	}

	/**
	 * This merchant category list adapter.
	 */
	public class MerchantCategoryListAdapter extends BaseAdapter {

		/** Collection of merchant categories to show to list view */
		private ArrayList<MerchantCategory> items;

		/**
		 * Default constructor
		 */
		public MerchantCategoryListAdapter() {
			items = new ArrayList<MerchantCategory>();
		}

		public MerchantCategoryListAdapter(Collection<MerchantCategory> c) {
			this();
			this.setItems(c);
		}

		/**
		 * Set collection of merchant categories to this adapter.
		 * 
		 * @param c
		 */
		public void setItems(Collection<MerchantCategory> c) {
			this.items.clear();
			// Elements are copied into this adapter's own list, so later changes to the caller's
			// collection do not show up until setItems is called again.
			this.items.addAll(c);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they are not stable across setItems calls.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View list_item = getLayoutInflater(bundle).inflate(
					R.layout.category_item_layout, parent, false);

			SuperRemoteImageView image_view = (SuperRemoteImageView) list_item
					.findViewById(R.id.image_categoryitem);
			TextView text_view = (TextView) list_item
					.findViewById(R.id.text_categoryitem);

			image_view.setImageURL(items.get(position).merchant_category_image_path,
					R.drawable.image_icon_merchant);

			text_view.setText(items.get(position).merchant_category_name);
			// Read back in onItemClick to open the grid for this category.
			list_item.setTag(R.id.merchant_category_id, items.get(position).merchant_category_id);

			return list_item;
		}
	}

	/**
	 * This merchant list adapter.
	 */
	public class MerchantListAdapter extends BaseAdapter {

		/** Collection of merchant to show to list view */
		private ArrayList<Merchant> items;

		/**
		 * Default constructor
		 */
		public MerchantListAdapter() {
			items = new ArrayList<Merchant>();
		}

		public MerchantListAdapter(Collection<Merchant> c) {
			this();
			this.setItems(c);
		}

		/**
		 * Set collection of merchant to this adapter.
		 * 
		 * @param c
		 */
		public void setItems(Collection<Merchant> c) {
			this.items.clear();
			this.items.addAll(c);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View list_item = getLayoutInflater(bundle).inflate(
					R.layout.category_item_layout, parent, false);

			SuperRemoteImageView image_view = (SuperRemoteImageView) list_item
					.findViewById(R.id.image_categoryitem);
			TextView text_view = (TextView) list_item
					.findViewById(R.id.text_categoryitem);

			image_view.setImageURL(items.get(position).merchant_image_path,
					R.drawable.image_icon_merchant);

			text_view.setText(items.get(position).merchant_name);
			// Read back in onItemClick to open the card pager for this merchant.
			list_item.setTag(R.id.merchant_id,
					items.get(position).merchant_id);

			return list_item;
		}
	}

}
