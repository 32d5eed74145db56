package me.neo.boxbox.data.receiver.protocol;

public interface MerchantRequestReceiverInterface {
	/**
	 * Callback with a status code and message for a merchant request.
	 */
	public void receiveMerchantRequest(int status_code, String message);

}
