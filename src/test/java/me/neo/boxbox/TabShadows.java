/*
 * These shadow classes make TabHost, TabSpec and TabActivity run their real framework code in
 * Robolectric. NoSdkSandbox answers false for the sandbox-activity check, so every tab intent
 * takes the ordinary launch path. A test configuration must register them for RootActivity's tabs
 * to start.
 */
package me.neo.boxbox;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Pass-through shadows: Robolectric's own TabActivity, TabHost and TabSpec shadows are fakes that
 * start no tab's Activity; these put the real classes back, and the last lets SDK 35's launch path
 * through, so the real LocalActivityManager starts each tab as on a device.
 */
public class TabShadows {
	/**
	 * The empty body extends ShadowViewGroup, so TabHost keeps ordinary view-group shadowing but
	 * gets nothing TabHost-specific.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {}

	/**
	 * isInAndroidSdk = false lets Robolectric bind this class by name even though it is not part
	 * of the public SDK.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is answered false, so no tab launch is diverted to the sandbox path.
			return false;
		}
	}
}
