/*
 * Base class for the Robolectric tests, with shadows that let the tab classes run. StandInServer
 * is started once, and before each test resetState clears the server data, the saved login and
 * DataManager's session fields. login signs the seed user in through a direct HTTP GET and saves
 * the session the way LoginActivity saves it. waitFor pumps the main looper until a condition
 * holds or ten seconds pass.
 */
package me.neo.boxbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import boxbox.standin.StandInServer;
import me.neo.boxbox.controller.SaveSharedPreference;
import me.neo.boxbox.data.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the stand-in server once, resets its data and the app's saved login before each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.RealTabActivity.class, TabShadows.NoSdkSandbox.class})
public abstract class BoxboxTestCase {
	public static final String PHONE = "0811111111";
	public static final String PASSWORD = "password1";

	static {
		// The static block runs when the class is first loaded, before any test method.
		StandInServer.startOnce();
	}

	@Before
	public void resetState() {
		StandInServer.reset();
		// Clears the saved login, so each test starts logged out whatever the previous test did.
		SaveSharedPreference.remove(context());
		DataManager.AuthenticationKey = "";
		DataManager.UserId = "";
		// Tests use the server's answers rather than the Mock strings unless a test sets is_mock
		// itself.
		DataManager.is_mock = false;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs the seed user in on the stand-in, saved as LoginActivity saves it. */
	protected static void login() throws Exception {
		// Built by hand in the shape Util produces: endpoint, then "/?", then the parameters.
		String url = me.neo.boxbox.util.BoxboxEnum.URL.AuthenticationURL + "/?ApplicationKey="
				+ me.neo.boxbox.util.BoxboxEnum.URL.ApplicationKey + "&phone=" + PHONE + "&password=" + PASSWORD;
		JSONObject json = new JSONObject(get(url));
		DataManager.AuthenticationKey = json.getString("AuthenticationKey");
		DataManager.UserId = json.getString("UserId");
		SaveSharedPreference.setLogin(context(), PHONE, DataManager.AuthenticationKey, DataManager.UserId);
	}

	protected static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes the whole stream one token; an empty response gives "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is ten seconds from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the tasks queued on the main looper, so callbacks that background threads post
			// there get delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
			// Sleeps 20 ms between checks so background threads can make progress; an interrupt
			// fails the test.
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}
}
