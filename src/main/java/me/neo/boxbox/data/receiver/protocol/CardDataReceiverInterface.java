/*
 * Callback that receives an array of card records.
 */
package me.neo.boxbox.data.receiver.protocol;

import me.neo.boxbox.model.Card;

public interface CardDataReceiverInterface {

	public void receiveCards(Card[] cards);
}
