/*
 * Builds Card objects from stamp-card JSON with one sub-card and checks how dates are split and
 * how toHTML draws the stamp slots. stampCard writes spaces as '+', as URL-encoded fields carry
 * them, and count counts how often a pattern occurs in the HTML.
 */
package me.neo.boxbox.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class CardTest {

	/** A stamp card as the card list gives it, with its one sub-card in place. */
	static JSONObject stampCard(String start, String end, int per_card, int amount, int redeemed) throws Exception {
		return new JSONObject("{CardType:'stamp',StartDate:'" + start + "',EndDate:'" + end + "',"
				+ "CardData:{MerchantName:'Coffee+House',LogoSrc:'',Card_img_top_path:'',Card_img_path:'',"
				+ "StampSrc:'cup.png',Stamppercard:'" + per_card + "'},CampaignName:'Ten+cups',CampaignPoint:'10',"
				+ "CampaignId:'5',CampaignDescription:'',CampaignCondition:'',NumberOfCard:'1',Rewards:[],"
				+ "Card:{CardStampAmount:'" + amount + "',CardStampRedeem:'" + redeemed + "'}}");
	}

	private static int count(String html, String part) {
		// The -1 limit keeps trailing empty strings, so a match at the very end is still counted.
		// The part is a regex, so its dots match any character.
		return html.split(part, -1).length - 1;
	}

	@Test
	public void dateWithTimeIsSplitAndPlainDateKeptWhole() throws Exception {
		Card card = new Card(stampCard("2013-01-01 09:00:00", "2013-12-31", 10, 0, 0));
		assertEquals("2013-01-01", card.card_start_date);
		assertEquals("09:00:00", card.card_start_time);
		assertEquals("2013-12-31", card.card_end_date);
		assertEquals("", card.card_end_time);
		assertEquals("Ten cups", card.card_campaign_name);
	}

	@Test
	public void stampCardDrawsRedeemedRedeemableAndEmptySlots() throws Exception {
		String html = new Card(stampCard("2013-01-01", "2013-12-31", 10, 6, 2)).toHTML();
		// 6 stamps with 2 redeemed on a 10-stamp card give 2 redeemed slots, 4 redeemable ones and
		// 4 empty ones.
		assertEquals(2, count(html, "class='redeemed_stamp'"));
		assertEquals(2, count(html, "stamp_boxme.png"));
		assertEquals(4, count(html, "class='redeemable_stamp'"));
		assertEquals(4, count(html, "image_stamp_empty.png"));
		assertTrue(html.contains("href='card.css'"));
	}

	@Test
	public void fullStampCardShowsTwentyEmptySlotsAndCounts() throws Exception {
		String html = new Card(stampCard("2013-01-01", "2013-12-31", 10, 12, 5)).toHTML();
		// With 12 stamps on a 10-stamp card, no slot is redeemable and twenty empty slots are
		// drawn, with the counts 12, 5 and 7 listed instead.
		assertEquals(20, count(html, "class='empty_stamp'"));
		assertEquals(0, count(html, "redeemable_stamp"));
		assertTrue(html.contains("x 12</li><li>ใช้  x 5</li><li>เหลือ  x 7</li>"));
	}
}
