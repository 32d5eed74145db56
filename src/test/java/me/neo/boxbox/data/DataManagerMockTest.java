/*
 * Covers DataManager's mock mode and BitlyManager. The first test registers one dynamic proxy
 * under every delegate key, turns on is_mock and calls each receive method with null. It then
 * reads back the arrays the proxy captured, filed by method name. The second test shortens a URL,
 * opens the short link without following redirects to read its Location header, and expects a
 * wrong API key to throw.
 */
package me.neo.boxbox.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.data.receiver.protocol.BoxboxActivityDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.BoxboxLocationDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.CardDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.data.receiver.protocol.MerchantCategoryDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.MerchantDataReceiverInterface;
import me.neo.boxbox.model.BoxboxActivity;
import me.neo.boxbox.model.BoxboxBadgeActivity;
import me.neo.boxbox.model.BoxboxLocation;
import me.neo.boxbox.model.Card;
import me.neo.boxbox.model.Merchant;
import me.neo.boxbox.model.MerchantCategory;
import me.neo.boxbox.util.BoxboxEnum;

import org.junit.Test;

public class DataManagerMockTest extends BoxboxTestCase {

	@Test
	public void eachReceiverHandsItsDelegateTheMockData() {
		Map<String, Object[]> received = new HashMap<String, Object[]>();
		Object delegate = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
				MerchantCategoryDataReceiverInterface.class, MerchantDataReceiverInterface.class,
				CardDataReceiverInterface.class, BoxboxActivityDataReceiverInterface.class,
				BoxboxLocationDataReceiverInterface.class, DataManagerInterface.class },
				(proxy, method, args) -> {
					// Every call with arguments stores its first argument, cast to an array, under
					// the method's name. Calls without arguments, such as getContext, store
					// nothing and return null.
					if (args != null) received.put(method.getName(), (Object[]) args[0]);
					return null;
				});
		for (String key : new String[] { BoxboxEnum.DelegateKey.MERCHANT_CATEGORY_LIST_KEY,
				BoxboxEnum.DelegateKey.MERCHANT_GRID_KEY, BoxboxEnum.DelegateKey.CARD_KEY,
				BoxboxEnum.DelegateKey.ACTIVITY_KEY, BoxboxEnum.DelegateKey.LOCATION_KEY })
			DataManager.attachDelegateWithKey(key, (DataManagerInterface) delegate);
		// With is_mock set, the receive methods must ignore their null JSON and hand over built-in
		// mock data instead.
		DataManager.is_mock = true;

		DataManager.receiveMerchantCategories(null);
		DataManager.receiveMerchants(null);
		DataManager.receiveCards(null);
		DataManager.receiveBoxboxActivities(null);
		DataManager.receiveLocations(null);

		assertEquals("Fashion", ((MerchantCategory[]) received.get("receiveMerchantCategories"))[1].merchant_category_name);
		assertEquals("Noodle Bar", ((Merchant[]) received.get("receiveMerchants"))[1].merchant_name);
		Card[] cards = (Card[]) received.get("receiveCards");
		assertEquals(2, cards.length);
		assertEquals("3", cards[1].card_stamp_amount);
		assertTrue(cards[0].toHTML().contains("<div class='reward_title'>Free cup</div>"));
		// The keys are the delegate's method names, which differ from DataManager's own:
		// receiveActivities and receiveLocation.
		BoxboxActivity[] activities = (BoxboxActivity[]) received.get("receiveActivities");
		assertTrue(activities[0] instanceof BoxboxBadgeActivity);
		assertEquals(BoxboxEnum.ActivityType.Ads, activities[1].getType());
		BoxboxLocation[] locations = (BoxboxLocation[]) received.get("receiveLocation");
		assertEquals("Coffee House", locations[0].merchant_name);
		assertEquals(13730300, locations[0].geo_location.getLatitudeE6());
	}

	@Test
	public void bitlyGivesAShortLinkThatLeadsBack() throws Exception {
		String short_url = new BitlyManager(BoxboxEnum.Bitly.LOGIN, BoxboxEnum.Bitly.APIKEY)
				.getShortUrl("http://boxbox.example/badge/1?x=1&y=2");
		assertTrue(short_url.startsWith(BoxboxEnum.URL.RootPath));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(short_url).openConnection();
		// Redirects are not followed, so the Location header read is the one from the short link's
		// own answer.
		c.setInstanceFollowRedirects(false);
		assertEquals("http://boxbox.example/badge/1?x=1&y=2", c.getHeaderField("Location"));
		// Any exception passes, so this only checks that a rejected key ends in an exception
		// rather than a URL.
		assertThrows(Exception.class, () -> new BitlyManager(BoxboxEnum.Bitly.LOGIN, "wrong").getShortUrl("http://a"));
	}
}
