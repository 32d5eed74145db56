/*
 * Holds one card's data parsed from a JSON object and renders it as a self-contained HTML page.
 * The constructor reads dates, images and the merchant name common to every card, then branches on
 * the card type: VIP cards read a serial and owner names, other cards read campaign text plus
 * either stamp counts or total, redeemed and remaining amounts. toHTML wraps a page that links
 * card.css and dispatches on the same type to a private renderer. The price, point and stamp
 * renderers add a campaign info block through cardInfoHTML when rewards were parsed.
 */
package me.neo.boxbox.model;

import java.net.URLDecoder;

import me.neo.boxbox.util.BoxboxEnum;
import me.neo.boxbox.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * The {@code me.neo.boxbox.model.Card} class is a model for card information 
 */
public class Card {
	/**
	 * Fields default to empty strings so that anything the constructor does not fill, such as VIP
	 * fields on a stamp card, renders as empty text. A null would reach escapeHtml, come back null
	 * and print as the word "null".
	 */
	public String card_type = "";
	public String card_campaign_name = "";
	public String card_campaign_id = "";
	public String card_campaign_point = "";
	public String card_campaign_description = "";
	public String card_campaign_condition = "";
	public String card_start_date = "";
	public String card_start_time = "";
	public String card_end_date = "";
	public String card_end_time = "";
	public String card_merchant_name = "";
	public String card_logo_image_path = "";
	public String card_image_path = "";
	public String card_top_image_path = "";
	public String card_no_stamp_image_path = "";
	public String card_box_me_image_path = "";
	public String card_number = "";
	public String card_number_of_card_in_set = "";
	//VIP
	public String card_vip_serial = "";
	public String card_owner_name = "";
	public String card_owner_last_name = "";
	//Stamp
	public String card_stamp_amount = "";
	public String card_stamp_redeemed = "";
	public String card_stamp_image_path = "";
	public String card_stamp_per_card = "";
	//Price and Point
	public String card_total_amount = "";
	public String card_redeemed_amount = "";
	public String card_remain_amount = "";
	
	public String strreward = "";
	/**
	 * Stays null unless the "Rewards" array is read, which is the last step of the constructor.
	 * Each renderer that shows campaign info checks for null before calling cardInfoHTML.
	 */
	public JSONArray rewards = null;
	
	/**
	 * Construct a new {@link Card} object
	 * 	
	 * @param object 	A JSONObject which contains information of a card 
	 */
	public Card(JSONObject object){
		// Every getString call throws when its key is missing, and the empty catch absorbs it.
		// Parsing therefore stops at the first missing key and every later field keeps its
		// default; because rewards comes last, any earlier failure leaves it null.
		try{
			card_type = object.getString("CardType");
			String startTimeAndDate = object.getString("StartDate");
			// A value such as four digits, dash, two digits, dash, two digits, a space and
			// hh:mm:ss splits at the space into separate date and time fields. Any other shape,
			// for example a bare date, goes whole into the date field and leaves the time empty.
			if(startTimeAndDate.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")){
				String[] timeAndDates = startTimeAndDate.split(" ");
				this.card_start_date = timeAndDates[0];
				this.card_start_time = timeAndDates[1];
			}else{
				this.card_start_date = startTimeAndDate;
			}
			
			String endTimeAndDate = object.getString("EndDate");
			if(endTimeAndDate.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")){
				String[] timeAndDates = endTimeAndDate.split(" ");
				this.card_end_date = timeAndDates[0];
				this.card_end_time = timeAndDates[1];
			}else{
				this.card_end_date = endTimeAndDate;
			}
			
			JSONObject card_data = object.getJSONObject("CardData");
			// URLDecoder.decode turns percent-escapes back into characters and '+' into spaces.
			// Image paths are stored as received, without decoding.
			this.card_merchant_name = URLDecoder.decode(card_data.getString("MerchantName"));
			this.card_logo_image_path = card_data.getString("LogoSrc");
			this.card_top_image_path = card_data.getString("Card_img_top_path");
			this.card_image_path = card_data.getString("Card_img_path");
			
			JSONObject card_specific_data = object.getJSONObject("Card");
			
			// VIP data comes from the nested "Card" object. For other types, the campaign text
			// comes from the top-level object and the counts come from the nested one.
			if(this.card_type.equals(BoxboxEnum.CardType.VIP)){
				this.card_vip_serial = card_specific_data.getString("VIPSerial");
				this.card_owner_name = URLDecoder.decode(card_specific_data.getString("Name"));
				this.card_owner_last_name = URLDecoder.decode(card_specific_data.getString("LastName"));
			}else{
				//Any Card other than VIP
				this.card_campaign_name = URLDecoder.decode(object.getString("CampaignName"));
				this.card_campaign_point = URLDecoder.decode(object.getString("CampaignPoint"));
				this.card_campaign_id = URLDecoder.decode(object.getString("CampaignId"));
				this.card_campaign_description = URLDecoder.decode(object.getString("CampaignDescription"));
				this.card_campaign_condition = URLDecoder.decode(object.getString("CampaignCondition"));
				
				// Any type other than STAMP, not only price and point, takes the amount branch.
				if(this.card_type.equals(BoxboxEnum.CardType.STAMP)){
					//Stamp
					this.card_stamp_amount = card_specific_data.getString("CardStampAmount");
					this.card_stamp_redeemed = card_specific_data.getString("CardStampRedeem");
					// The stamp image and the stamps-per-card count come from "CardData", not from
					// the nested "Card" object.
					this.card_stamp_image_path = card_data.getString("StampSrc");
					this.card_stamp_per_card = card_data.getString("Stamppercard");
				}else{
					//Price or Point
					this.card_total_amount = card_specific_data.getString("CardtotalAmount");
					this.card_redeemed_amount = card_specific_data.getString("CardredeemAmount");
					this.card_remain_amount = card_specific_data.getString("CardremainAmount");
				}
			}
			
			this.card_number_of_card_in_set = object.getString("NumberOfCard");
			this.rewards = object.getJSONArray("Rewards");
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * @return HTML String
	 *
	 */
	public String toHTML(){
		
		StringBuilder html_output_builder = new StringBuilder();
		
		html_output_builder.append("<html><head><link rel='stylesheet' type='text/css' href='card.css'>");
		
		html_output_builder.append("</head><body>");
		
		// Any type other than VIP, PRICE or POINT falls through to the stamp renderer. That
		// includes an empty type left by a failed parse; the stamp renderer then calls
		// Integer.parseInt on empty strings, and the resulting NumberFormatException leaves toHTML
		// uncaught.
		if(this.card_type.equals(BoxboxEnum.CardType.VIP)){
			vipCardHTML(this, html_output_builder);
		}else if(this.card_type.equals(BoxboxEnum.CardType.PRICE)){
			priceCardHTML(this, html_output_builder);
		}else if(this.card_type.equals(BoxboxEnum.CardType.POINT)){
			pointCardHTML(this, html_output_builder);
		}else{
			stampCardHTML(this, html_output_builder);
		}
		
		html_output_builder.append("</body></html>");
		
		return html_output_builder.toString();
		
	}
	
	private static void vipCardHTML(Card card,StringBuilder output){
		output.append("<div class='card_wrapper vip_card' style='background-image:url("+escapeHtml(card.card_image_path)+");'>");
			output.append("<div class='card_overlay' style='background-image:url("+escapeHtml(card.card_top_image_path)+");' >");
				output.append("<div class='card_logo'><img src='"+escapeHtml(card.card_logo_image_path)+"'/></div>");
				
				String detail_class_name = "";
				// The wrapper gets class "with_name" only when an owner name is present; otherwise
				// its class attribute is empty.
				if(card.card_owner_name != null && !card.card_owner_name.equals("")){
					detail_class_name = "with_name";
				}
				
				output.append("<div class='card_detail'>");
				output.append("<div class='merchant_name'>"+escapeHtml(card.card_merchant_name)+"</div>");
					output.append("<div class='"+detail_class_name+"'>");
					if(card.card_owner_name != null && !card.card_owner_name.equals("")){
						output.append("<div class='user_name'>"+escapeHtml(card.card_owner_name)+"</div>");
					}else{
						output.append("<div class='user_name'></div>");
					}
					output.append("<div class='serial'>"+escapeHtml(card.card_vip_serial)+"</div>");
				output.append("</div></div><div class='clear'></div>");
				
				output.append("<div class='card_quote'></div>");
				
				output.append("<div class='date'><div class='card_started'>"+escapeHtml(StringHelper.activityDate(card.card_start_date))+"</div>");
				// When the end date equals this fixed sentinel value, a fixed Thai label replaces
				// the formatted expiry date.
				if(card.card_end_date.equals("1970-01-01")){
					output.append("<div class='card_expired'>ตลอดชีพ</div></div><div class='clear'></div>");
				}else{
					output.append("<div class='card_expired'>"+escapeHtml(StringHelper.activityDate(card.card_end_date))+"</div></div><div class='clear'></div>");
				}
			
					
			output.append("</div>");
		output.append("</div>");
	}
	
	private static void priceCardHTML(Card card,StringBuilder output){
		output.append("<div class='card_wrapper price_card' style='background-image:url("+escapeHtml(card.card_image_path)+");'>");
			output.append("<div class='card_overlay' style='background-image:url("+escapeHtml(card.card_top_image_path)+");' >");
				output.append("<div class='card_logo'><img src='"+escapeHtml(card.card_logo_image_path)+"'/></div>");
				output.append("<div class='card_detail'>");
					
					output.append("<div class='total'>"+escapeHtml(card.card_total_amount)+"</div>");
					output.append("<div class='redeem'>"+escapeHtml(card.card_redeemed_amount)+"</div>");
					output.append("<div class='remain'>"+escapeHtml(card.card_remain_amount)+"</div>");
				
				output.append("</div><div class='clear'></div>");
				output.append("<div class='card_campaign'>"+escapeHtml(card.card_campaign_name)+"</div>");
				output.append("<div class='card_expired'>"+escapeHtml(StringHelper.activityDate(card.card_end_date))+"</div>");
			output.append("</div>");
			
		output.append("</div>");
		if(card.rewards != null){
			cardInfoHTML(card, output);
		}
	}
	
	/**
	 * Emits the same markup as priceCardHTML, including the price_card class, so both types look
	 * alike unless the stylesheet targets something else.
	 */
	private static void pointCardHTML(Card card,StringBuilder output){
		output.append("<div class='card_wrapper price_card' style='background-image:url("+escapeHtml(card.card_image_path)+");'>");
			output.append("<div class='card_overlay' style='background-image:url("+escapeHtml(card.card_top_image_path)+");' >");
				output.append("<div class='card_logo'><img src='"+escapeHtml(card.card_logo_image_path)+"'/></div>");
				output.append("<div class='card_detail'>");
					
					output.append("<div class='total'>"+escapeHtml(card.card_total_amount)+"</div>");
					output.append("<div class='redeem'>"+escapeHtml(card.card_redeemed_amount)+"</div>");
					output.append("<div class='remain'>"+escapeHtml(card.card_remain_amount)+"</div>");
				
				output.append("</div><div class='clear'></div>");
				output.append("<div class='card_campaign'>"+escapeHtml(card.card_campaign_name)+"</div>");
				output.append("<div class='card_expired'>"+escapeHtml(StringHelper.activityDate(card.card_end_date))+"</div>");
			output.append("</div>");
			
		output.append("</div>");
		if(card.rewards != null){
			cardInfoHTML(card, output);
		}
		
	}
	
	private static void stampCardHTML(Card card,StringBuilder output){
		output.append("<div class='card_wrapper stamp_card' style='background-image:url("+escapeHtml(card.card_image_path)+");'>");
		output.append("<div class='card_overlay' style='background-image:url("+escapeHtml(card.card_top_image_path)+");' >");
			output.append("<div class='card_logo'><img src='"+escapeHtml(card.card_logo_image_path)+"'/></div>");
			output.append("<div class='card_detail'>");
			// The stamp fields are compared as integers. With amount 3, redeemed 1 and per card
			// 10, this draws 1 redeemed stamp, 3-1=2 redeemable stamps and 10-3=7 empty slots, so
			// the row has exactly per-card slots. A negative difference just skips its loop.
			if(Integer.parseInt(card.card_stamp_amount) < Integer.parseInt(card.card_stamp_per_card)){
				for(int i = 0; i < Integer.parseInt(card.card_stamp_redeemed);i++){
					output.append("<div class='redeemed_stamp'><img src='"+escapeHtml(card.card_stamp_image_path)+"'/>");
					output.append("<img class='stamp_redeemed' src='stamp_boxme.png' /></div>");
				}
				
				for(int i = 0; i < Integer.parseInt(card.card_stamp_amount) - Integer.parseInt(card.card_stamp_redeemed);i++){
					output.append("<div class='redeemable_stamp'><img src='"+escapeHtml(card.card_stamp_image_path)+"' /></div>");
				}
				
				for(int i = 0; i < Integer.parseInt(card.card_stamp_per_card) - Integer.parseInt(card.card_stamp_amount);i++){
					output.append("<div class='empty_stamp'><img src='image_stamp_empty.png' style='width:30px;height:30px;' /></div>");
				}
			}else{
				// When the amount reaches or passes the per-card count, twenty empty slots are
				// drawn and a summary list replaces the individual stamps.
				for(int i = 0; i < 20;i++){
					output.append("<div class='empty_stamp'><img src='image_stamp_empty.png' style='width:30px;height:30px;' /></div>");
				}
				
				// The remaining count is computed here instead of being read from a field: amount
				// 12 with 5 redeemed shows 7. Being an int, it is not escaped.
				output.append("<ul><li>ได้  x "+escapeHtml(card.card_stamp_amount)+"</li><li>ใช้  x "+escapeHtml(card.card_stamp_redeemed)+"</li><li>เหลือ  x "+(Integer.parseInt(card.card_stamp_amount) - Integer.parseInt(card.card_stamp_redeemed))+"</li></ul>");
			}
			
			output.append("</div><div class='clear'></div>");
			output.append("<div class='card_campaign'>"+escapeHtml(card.card_campaign_name)+"</div>");
			output.append("<div class='card_expired'>"+escapeHtml(StringHelper.activityDate(card.card_end_date))+"</div>");
		output.append("</div>");
		
		output.append("</div>");
		if(card.rewards != null){
			cardInfoHTML(card, output);
		}
	}

	/**
	 * The caller must ensure that rewards is non-null, since length() is called on it directly.
	 * Start and end dates appear here as parsed, without the activityDate formatting used on the
	 * card face.
	 */
	private static void cardInfoHTML(Card card,StringBuilder output){
		output.append("<div class='card_info'>");
			
			output.append("<div class='title'>"+escapeHtml(card.card_campaign_name)+"</div>");
			output.append("<div class='date'>");
				output.append("<div class='start'>");
					output.append("<span class='label'>เริ่มต้น</span> "+escapeHtml(card.card_start_date));
				output.append("</div>");
				output.append("<div class='end'>");
					output.append("<span class='label'>สิ้นสุด</span> "+escapeHtml(card.card_end_date));
				output.append("</div>");
				output.append("<div class='clear'></div>");
			output.append("</div>");
			
			output.append("<div class='description'>"+escapeHtml(card.card_campaign_description)+"</div>");
			
			output.append("<div class='condition'><h2>เงื่อนไข</h2>"+escapeHtml(card.card_campaign_condition)+"</div>");
			// An empty rewards array omits the whole rewards section, header included.
			if(card.rewards.length() != 0){
				output.append("<div class='rewards'><h2>ของรางวัล</h2>");
				for(int i = 0; i < card.rewards.length(); i++){
					try {
						// All three keys are read before anything is appended. A reward missing
						// any key is therefore skipped by the catch without leaving partial
						// markup.
						String reward_amount = card.rewards.getJSONObject(i).getString("RewardAmount");
						String reward_image = card.rewards.getJSONObject(i).getString("RewardImagePath");
						String reward_title = card.rewards.getJSONObject(i).getString("RewardItem");
						
						output.append("<div class='reward'>");
							
						// Stamp cards show the stamp image with a multiplier; all other types show
						// a fixed Thai points label around the amount.
						if(card.card_type.equals(BoxboxEnum.CardType.STAMP)){
							output.append("<div class='stamp'><img src='"+escapeHtml(card.card_stamp_image_path)+"' /></div>");
							output.append("<div class='point'>x "+escapeHtml(reward_amount)+" = </div>");
						}else{
							output.append("<div class='stamp' style='line-height:30px;'>สะสมครบ</div>");
							output.append("<div class='point'> "+escapeHtml(reward_amount)+" แต้ม รับ </div>");
						}
						
						output.append("<div class='image_item'>");
							output.append("<div class='reward_image'><img src='"+escapeHtml(reward_image)+"' /></div>");
							output.append("<div class='reward_title'>"+escapeHtml(reward_title)+"</div>");
						output.append("</div>");
						output.append("<div class='clear'></div>");
						output.append("</div>");
					} catch (Exception e) {
					}
				}
				output.append("</div>");
			}
		output.append("</div>");
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies all others unchanged, so
	 * "a<b" becomes "a&lt;b". The single quote must be escaped because this class quotes every
	 * attribute with single quotes. Null input returns null.
	 */
	private static String escapeHtml(String text){
		if(text == null){
			return null;
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
