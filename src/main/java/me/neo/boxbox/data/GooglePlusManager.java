package me.neo.boxbox.data;

/**
 * <p>This class is initial class for googleplus connection</p>
 *
 */
public class GooglePlusManager {

}
