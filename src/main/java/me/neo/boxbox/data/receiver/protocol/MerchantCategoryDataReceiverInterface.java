/*
 * Callback that receives an array of merchant categories.
 */
package me.neo.boxbox.data.receiver.protocol;

import me.neo.boxbox.model.MerchantCategory;

public interface MerchantCategoryDataReceiverInterface {

	public void receiveMerchantCategories(MerchantCategory[] merchant_categories);
}
