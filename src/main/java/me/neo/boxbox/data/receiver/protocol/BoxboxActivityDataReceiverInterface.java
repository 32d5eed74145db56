/*
 * Callback that receives an array of activity records.
 */
package me.neo.boxbox.data.receiver.protocol;

import me.neo.boxbox.model.BoxboxActivity;

public interface BoxboxActivityDataReceiverInterface {

	public void receiveActivities(BoxboxActivity[] activities);
}
