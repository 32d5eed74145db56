package me.neo.boxbox.data.receiver.protocol;

public interface MerchantRequestReceiverInterface {
	/**
	 * Callback with the string id of the answer and the server's message for a merchant request.
	 */
	public void receiveMerchantRequest(int message_id, String message);

}
