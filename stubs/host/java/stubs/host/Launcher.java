/*
 * The start command's entry (README): starts the backend replacement, then runs the app under
 * Robolectric, its host here, as a user opens it from the launcher, and prints the screen it lands on.
 */
package stubs.host;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

public class Launcher {

	public static void main(String[] args) throws Exception {
		Result result = JUnitCore.runClasses(Device.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The device: Robolectric's sandbox, entered through its runner. */
	@RunWith(RobolectricTestRunner.class)
	@Config(shadows = DeviceGeocoder.class)
	public static class Device {

		private List<String> shown;

		@Test
		public void open() throws Exception {
			// Started inside the device, as the tests start it, so that both ends of its TLS
			// connections use the security providers that the device installs.
			StubServer.start();
			final Activity a = Host.start();
			// Lets the screen load until what it shows stays the same for a second.
			for (int i = 0; i < 10; i++) {
				shown = Host.texts(a);
				Host.until(() -> false, 1000);
				if (shown.equals(Host.texts(a))) {
					break;
				}
			}
			System.out.println("Screen: " + a.getClass().getName());
			for (String s : Host.texts(a)) {
				System.out.println("  " + s);
			}
		}
	}
}
