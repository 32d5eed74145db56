package me.neo.boxbox.data.receiver.protocol;

/**
 * Value receiver interface.
 */

public interface AuthenticationDataReceiverInterface {

	/**
	 * Login callbacks. The Facebook variant also passes the email and name.
	 */
	public void receiveAuthentication(String token, String user_id);

	public void receiveFBAuthentication(String fb_access_token,
										String fb_email, String fb_name, String user_id);

}
