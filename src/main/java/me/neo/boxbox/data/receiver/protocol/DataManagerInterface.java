/*
 * Supplies an Android Context and the ViewGroup used as parent container.
 */
package me.neo.boxbox.data.receiver.protocol;

import android.content.Context;
import android.view.ViewGroup;

public interface DataManagerInterface {
	public Context getContext();
	public ViewGroup getParentContainer();
}
