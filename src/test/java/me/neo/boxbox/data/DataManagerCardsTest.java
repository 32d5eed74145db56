/*
 * Feeds DataManager.receiveCards a JSON answer holding two stamp cards and checks that each entry
 * of a card's Cards array becomes a Card of its own. Receiver records what DataManager hands to
 * the delegate registered under CARD_KEY. item builds a stamp card with one sub-card per amount
 * given.
 */
package me.neo.boxbox.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;

import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.data.receiver.protocol.CardDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.model.Card;
import me.neo.boxbox.util.BoxboxEnum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class DataManagerCardsTest extends BoxboxTestCase {

	static class Receiver implements CardDataReceiverInterface, DataManagerInterface {
		Card[] cards;
		public void receiveCards(Card[] cards) { this.cards = cards; }
		public ViewGroup getParentContainer() { return null; }
		public Context getContext() { return null; }
	}

	private static JSONObject item(int... amounts) throws Exception {
		JSONObject item = new JSONObject("{CardType:'stamp',StartDate:'2013-01-01',EndDate:'2013-12-31',"
				+ "CardData:{MerchantName:'Cafe',LogoSrc:'',Card_img_top_path:'',Card_img_path:'',StampSrc:'',"
				+ "Stamppercard:'10'},CampaignName:'',CampaignPoint:'',CampaignId:'',CampaignDescription:'',"
				+ "CampaignCondition:'',Rewards:[],Cards:[]}");
		for (int amount : amounts)
			item.getJSONArray("Cards").put(new JSONObject().put("CardStampAmount", "" + amount).put("CardStampRedeem", "0"));
		return item;
	}

	@Test
	public void oneCardPerSubCardEachCountingItsSet() throws Exception {
		Receiver receiver = new Receiver();
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.CARD_KEY, receiver);
		DataManager.receiveCards(new JSONObject().put("StatusCode", "200")
				.put("Items", new JSONArray().put(item(4, 7)).put(item(2))).toString());
		assertEquals(3, receiver.cards.length);
		// card_number_of_card_in_set is the number of sub-cards in the item a Card came from: 2
		// and 2 for the first item, 1 for the second.
		String[] amounts = { "4", "7", "2" }, in_set = { "2", "2", "1" };
		for (int i = 0; i < 3; i++) {
			assertEquals(amounts[i], receiver.cards[i].card_stamp_amount);
			assertEquals(in_set[i], receiver.cards[i].card_number_of_card_in_set);
		}
	}
}
