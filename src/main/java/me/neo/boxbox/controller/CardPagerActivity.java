package me.neo.boxbox.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.neo.boxbox.R;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.receiver.protocol.CardDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.model.Card;
import me.neo.boxbox.util.BoxboxEnum;
import me.neo.boxbox.util.Util;

/**
 * Shows a merchant's cards as swipeable pages. onCreate wires the views, registers with
 * DataManager under CARD_KEY and calls requestData, which asks for the cards of the current user
 * and the merchant id from the intent. The answer arrives through receiveCards, which either
 * reveals the no-card text or fills CardPagerAdapter and attaches it to the ViewPager, where each
 * card becomes a page rendered from its HTML.
 */
public class CardPagerActivity extends Activity implements CardDataReceiverInterface,DataManagerInterface {
	
	public String merchant_id = "";
	
	private TextView no_card;
	private Context context;
	private FrameLayout main_frame;
	private ViewPager view_pager;
	private ArrayList<Card> merchant_cards;
	private ImageButton back_button;
	private CardPagerAdapter pager_adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_pager_layout);
		pager_adapter = new CardPagerAdapter();
		context = this;
		view_pager = (ViewPager)findViewById(R.id.pager);
		// Keeps two pages on each side of the current one alive, so up to five card WebViews can
		// exist at once instead of being rebuilt on every swipe.
		view_pager.setOffscreenPageLimit(2);
		back_button = (ImageButton)findViewById(R.id.back_button_card_pager);
		no_card = (TextView)findViewById(R.id.card_no_card);
		main_frame = (FrameLayout)findViewById(R.id.main_frame);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Registration comes before requestData, so DataManager already holds this delegate when
		// the request is made.
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.CARD_KEY,this);
		requestData();
		RootActivity.hideTabs();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private void requestData(){
		merchant_id = getIntent().getStringExtra(this.getResources().getString(R.id.merchant_id));
		// The suffix order is user id first, then merchant id; for user "u1" and merchant "m9" the
		// list is [u1, m9].
		ArrayList<String> suffixes = new ArrayList<String>(Arrays.asList(DataManager.UserId,merchant_id));
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("ApplicationKey",BoxboxEnum.URL.ApplicationKey);
		params.put("AuthenticationKey",DataManager.AuthenticationKey);
		params.put("Filter", "all");
		DataManager.requestCards(suffixes, params);
	}
	
	@Override
	public void receiveCards(Card[] cards){
		// A null array leaves the pager without an adapter and shows only the no-card text; an
		// empty array instead takes the else branch and yields a pager with zero pages.
		if( cards == null){
			no_card.setVisibility(View.VISIBLE);
		}
		else{
			try{
				merchant_cards = new ArrayList<Card>(Arrays.asList(cards));
				pager_adapter.setItems(merchant_cards);
				// The adapter is set only after its items are filled, so the pager reads the new
				// count when it first lays out.
				view_pager.setAdapter(pager_adapter);
				view_pager.invalidate();
			}
			catch (Exception e) {
				Util.logError("DataManager::ReceiveCards", e);
			}
		}
	}

	@Override
	public ViewGroup getParentContainer() {
		return main_frame;
	}

	@Override
	public Context getContext() {
		return context;
	}
	
	private class CardPagerAdapter extends PagerAdapter{
		ArrayList<Card> items = new ArrayList<Card>();
		public CardPagerAdapter(){}
		public void setItems(ArrayList<Card> item){
			if(!items.isEmpty()){
				items.clear();
			}
			items = item;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Works because instantiateItem returns the added view itself as the page key.
			return view == o ;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		    LayoutInflater inflater = LayoutInflater.from(container.getContext());
		    View v;
		    Card each_card = items.get(position);
		    // The type is matched against VIP, STAMP, POINT and PRICE in turn; any other type gets
		    // an empty TextView so the position still has a page.
		    if(each_card.card_type.equals(BoxboxEnum.CardType.VIP)){
		    	v = inflater.inflate(R.layout.card_vip_layout, container, false);
		    	WebView web_view = (WebView) v.findViewById(R.id.vip_card_webview);
		    	// The asset base URL lets the card HTML refer to files bundled in the app's assets
		    	// by relative paths.
		    	web_view.loadDataWithBaseURL("file:///android_asset/", each_card.toHTML(), "text/html","UTF-8", null);
		    }
		    else if(each_card.card_type.equals(BoxboxEnum.CardType.STAMP)){
		    	v = inflater.inflate(R.layout.card_stamp_layout, container, false);
		    	WebView web_view = (WebView) v.findViewById(R.id.stamp_card_webview);
		    	web_view.loadDataWithBaseURL("file:///android_asset/", each_card.toHTML(), "text/html","UTF-8","" );
		    }
		    else if(each_card.card_type.equals(BoxboxEnum.CardType.POINT)){
		    	v = inflater.inflate(R.layout.card_point_layout, container, false);
		    	WebView web_view = (WebView) v.findViewById(R.id.point_card_webview);
		    	web_view.loadDataWithBaseURL("file:///android_asset/", each_card.toHTML(), "text/html","UTF-8","" );
		    }
		    else if(each_card.card_type.equals(BoxboxEnum.CardType.PRICE)){
		    	v = inflater.inflate(R.layout.card_price_layout, container, false);
		    	WebView web_view = (WebView) v.findViewById(R.id.price_card_webview);
		    	web_view.loadDataWithBaseURL("file:///android_asset/", each_card.toHTML(), "text/html","UTF-8","" );
		    }
		    else{
		    	v = new TextView(context);
		    }
		    // The view is added to the container here, and destroyItem later removes the same
		    // object.
		    container.addView(v);
		    
		    return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		    container.removeView((View) object);
		}
	}
	
}
