/*
 * Callback that receives the boolean outcome of a forgotten-password request.
 */
package me.neo.boxbox.data.receiver.protocol;

public interface ForgetPasswordDataReceiverInterface {

    void receiveResult(boolean result);
}
