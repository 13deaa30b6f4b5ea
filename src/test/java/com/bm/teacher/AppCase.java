package com.bm.teacher;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TabHost;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.host.DeviceGeocoder;
import stubs.host.Host;
import stubs.server.StubServer;

/** The app under its host, against the backend replacement reloaded from its seed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public abstract class AppCase {

	/** The seed's approved teacher. */
	protected static final String MOBILE = "13800000001", PASSWORD = "123456";

	@Before
	public void backend() throws Exception {
		StubServer.start();
	}

	/** Runs the app until the condition holds; fails after 10 s. */
	protected static void await(BooleanSupplier condition) {
		assertTrue("timed out", Host.until(condition, 10000));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the app and logs in from the 教师中心 tab, as a user does; gives the screen it lands on. */
	protected static Activity login(String mobile, String password) {
		MainActivity main = (MainActivity) Host.start();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("教师中心");
		final Activity login = Host.next();
		((EditText) login.findViewById(R.id.ed_name)).setText(mobile);
		((EditText) login.findViewById(R.id.ed_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		await(login::isFinishing);
		return Host.next();
	}
}
