package me.neo.boxbox.data.receiver.protocol;

/**
 * Value receiver interface.
 */

public interface AuthenticationDataReceiverInterface {

	/**
	 * Login callbacks. The Facebook variant also passes the phone and the raw answer.
	 */
	public void receiveAuthentication(String token, String user_id);

	public void receiveFBAuthentication(String token,
										String user_id, String phone, String responded_data);

}
