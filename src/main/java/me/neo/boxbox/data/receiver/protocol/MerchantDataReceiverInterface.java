/*
 * Callback that receives an array of merchant records.
 */
package me.neo.boxbox.data.receiver.protocol;

import me.neo.boxbox.model.Merchant;

public interface MerchantDataReceiverInterface {

	public void receiveMerchants(Merchant[] merchants);
}
