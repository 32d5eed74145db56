/*
 * Callbacks for email and phone validity checks, each given an integer result.
 */
package me.neo.boxbox.data.receiver.protocol;

public interface ValiditySignupDataReceiverInterface {
	
	public void receiveEmailValidityChecking(int result);
	public void receivePhoneValidityChecking(int result);

}
