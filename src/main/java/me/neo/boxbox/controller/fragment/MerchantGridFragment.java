/*
 * Shows a searchable grid of merchants for one category and opens a card pager for the tapped
 * merchant. On its first resume the fragment registers with DataManager under the merchant-grid
 * key and requests merchants for the user and the category from its arguments. receiveMerchants
 * then builds a MerchantTrie and a GridAdapter from the result. After that, each change to the
 * search box and each later resume refills the adapter from the trie. Resume also forces portrait,
 * shows the tabs, and restarts RootActivity when there is no network.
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
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import me.neo.boxbox.R;
import me.neo.boxbox.controller.CardPagerActivity;
import me.neo.boxbox.controller.RootActivity;
import me.neo.boxbox.customview.SuperRemoteImageView;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.MerchantTrie;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.data.receiver.protocol.MerchantDataReceiverInterface;
import me.neo.boxbox.model.Merchant;
import me.neo.boxbox.util.BoxboxEnum;

public class MerchantGridFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, MerchantDataReceiverInterface, DataManagerInterface {
    
    /**
     * State bundle from onCreate, or a new empty one when nothing was saved; getView passes it to
     * getLayoutInflater.
     */
    private Bundle bundle;
    private GridView grid;
    private GridAdapter adapter;
    private FrameLayout main_frame;
    /**
     * Stays null until receiveMerchants gets a non-null array, so it also marks whether data has
     * arrived; notifyItemsChanged does nothing while it is null.
     */
    private MerchantTrie dictionary;
    private EditText search_edit_text;
    private Button clear_button;
    /**
     * Default category id, replaced from the fragment arguments in requestData.
     */
    private String selected_category_id = "0";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = (savedInstanceState == null) ? new Bundle() : savedInstanceState;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.merchant_grid_layout, container, false);
        grid = (GridView)layout.findViewById(R.id.grid_merchantgrid);
        search_edit_text = (EditText)layout.findViewById(R.id.edit_text_merchantgrid);
        clear_button = (Button)layout.findViewById(R.id.button_merchantgrid);
        main_frame = (FrameLayout)layout.findViewById(R.id.main_frame);
        search_edit_text.addTextChangedListener(this);
        clear_button.setOnClickListener(this);
        grid.setOnItemClickListener(this);
        return layout;
    }
    
    @Override
    public void onResume() {
    	
    	super.onResume();
		
		int orientation = getResources().getConfiguration().orientation;
		if(orientation != Configuration.ORIENTATION_PORTRAIT) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		RootActivity.showTabs();
		
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active or connecting network, RootActivity is started and the host finished; the
		// method does not return here, so the code below still runs in this call.
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			startActivity(new Intent(getContext(), RootActivity.class));
			getActivity().finish();
		}
		
		// A null trie means no merchants have arrived, so they are requested; otherwise the
		// current search text is applied again so the grid matches the box after returning.
		if (this.dictionary == null) {
			this.requestData();
		} else {
			this.notifyItemsChanged(this.search_edit_text.getText().toString());
		}

    }

	private void requestData() {
		
	    // The category id is read from the fragment arguments, so they must be set before the
	    // first resume; a missing key yields null.
	    this.selected_category_id = getArguments().getString(getResources().getString(R.id.merchant_category_id)); // get category id
		// The fragment is attached under MERCHANT_GRID_KEY before requestMerchants is called.
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.MERCHANT_GRID_KEY, this);
		
		ArrayList<String> suffixes = new ArrayList<String>();
		// Suffix order is user id, then category id.
		suffixes.addAll(Arrays.asList(DataManager.UserId, this.selected_category_id));

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
		parameters.put("AuthenticationKey", DataManager.AuthenticationKey);
		DataManager.requestMerchants(suffixes, parameters);
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState = (this.bundle != null) ? this.bundle : outState;
    }

    @Override 
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void receiveMerchants(Merchant[] merchants) {
        // A null array is ignored, leaving any earlier trie and adapter in place.
        if (merchants != null) {
            this.dictionary = new MerchantTrie(Arrays.asList(merchants));
            // The adapter copies the list into its own ArrayList, so later setItems calls never
            // touch the received array.
            this.adapter = new GridAdapter(Arrays.asList(merchants));
            this.grid.setAdapter(this.adapter);
        }
    }

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_merchantgrid:
                // Setting empty text fires onTextChanged, which refills the grid with every
                // merchant.
                this.search_edit_text.setText(R.string.empty);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long index) {
    	
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.search_edit_text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // put away the keyboard
        
        Bundle extras = new Bundle();
        // The merchant id comes from the tag that getView stored on this cell, so it belongs to
        // the merchant the cell currently shows.
        extras.putString(getResources().getString(R.id.merchant_id), view.getTag(R.id.merchant_id).toString());
        Intent intent_to_card_pager = new Intent(getActivity(), CardPagerActivity.class); 
        intent_to_card_pager.putExtras(extras);
        startActivity(intent_to_card_pager);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.notifyItemsChanged(s.toString());
    }
    
    @Override
    public void afterTextChanged(Editable s) { }
    
    private void notifyItemsChanged(String input) {
        if (this.dictionary != null) {
            ArrayList<Merchant> merchants;
            // Empty text shows the full list; any other text shows what the trie returns for it.
            if (!input.isEmpty()) {
                // The cast needs getMerchants to return an ArrayList at runtime, or it throws
                // ClassCastException.
                merchants = (ArrayList<Merchant>) this.dictionary.getMerchants(input);
            } else {
                merchants = (ArrayList<Merchant>) this.dictionary.getMerchants();
            }
            // The adapter is non-null here because receiveMerchants sets it together with the
            // trie.
            this.adapter.setItems(merchants);
            // Redraws the visible cells from the new item list.
            this.grid.invalidateViews();
        }
    }
    
    public class GridAdapter extends BaseAdapter {
        
        private ArrayList<Merchant> items;
        
        public GridAdapter() {
            this.items = new ArrayList<Merchant>();
        }
        
        public GridAdapter(Collection<Merchant> items) {
            this();
            this.setItems(items);
        }
        
        public void setItems(Collection<Merchant> items) {
            // Replaces the contents in place, so the adapter keeps the same list object.
            this.items.clear();
            this.items.addAll(items);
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
            // The id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convert_view, ViewGroup parent) {
            // A recycled cell may still show another merchant, so the image, title and tag below
            // are bound again on every call.
            View grid_item = (convert_view == null) ? MerchantGridFragment.this.getLayoutInflater(MerchantGridFragment.this.bundle).inflate(R.layout.merchant_grid_item_layout, parent, false) : convert_view;
            SuperRemoteImageView merchant_image = (SuperRemoteImageView)grid_item.findViewById(R.id.image_merchantgriditem);
            TextView merchant_title = (TextView)grid_item.findViewById(R.id.text_merchantgriditem);
            merchant_image.setDefaultImage(R.drawable.image_icon_merchant);
            merchant_image.setImageURL(this.items.get(position).merchant_image_path);
            merchant_title.setText(this.items.get(position).merchant_name);
            // Keyed by R.id.merchant_id; onItemClick reads it back.
            grid_item.setTag(R.id.merchant_id, this.items.get(position).merchant_id);
            return grid_item;
        }
    }

	@Override
	public ViewGroup getParentContainer() {
		// Hands DataManager the root frame of the grid layout.
		return this.main_frame;
	}

	@Override
	public Context getContext() {
		// Returns the application context, not the activity.
		return this.getActivity().getApplicationContext();
	}
    
}
