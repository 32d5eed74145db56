package me.neo.boxbox.data.receiver.protocol;

import me.neo.boxbox.model.BoxboxLocation;

public interface BoxboxLocationDataReceiverInterface {

	/**
	 * Callback receiving locations as an array.
	 */
	public void receiveLocation(BoxboxLocation[] locations);
}
