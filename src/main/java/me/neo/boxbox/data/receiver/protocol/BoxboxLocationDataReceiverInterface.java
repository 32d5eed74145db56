package me.neo.boxbox.data.receiver.protocol;

import me.neo.boxbox.model.BoxboxLocation;

public interface BoxboxLocationDataReceiverInterface {

	/**
	 * Callback receiving locations as an array, though the parameter name is singular.
	 */
	public void receiveLocation(BoxboxLocation[] location);
}
