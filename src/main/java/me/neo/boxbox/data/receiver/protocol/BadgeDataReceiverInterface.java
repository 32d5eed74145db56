package me.neo.boxbox.data.receiver.protocol;

import me.neo.boxbox.model.Badge;

/**
 * Badge callbacks, either for all badges in the system or only the user's badges.
 */
public interface BadgeDataReceiverInterface {

	/**
	 * This will be return all of Badge in the system
	 * 
	 * @param badge_array
	 */
	public void receiveAllBadges(Badge[] badge_array);

	/**
	 * This will return only user badge
	 * 
	 * @param badge_array
	 */
	public void receiveUserBadges(Badge[] badge_array);
}
