package com.bm.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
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

	/** The intent of the activity the app started last, without opening it. */
	protected static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Presses the latest dialog's 确定 (this code puts it on the negative button). */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view and confirms the call dialog that it opens; gives the number dialled. */
	protected static String dial(View v) {
		v.performClick();
		confirm();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	/** Runs the steps while every connection to the backend fails (the device trusts no server). */
	protected static void unreachable(Runnable steps) throws Exception {
		SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
		SSLContext none = SSLContext.getInstance("TLS");
		none.init(null, new TrustManager[0], null);
		HttpsURLConnection.setDefaultSSLSocketFactory(none.getSocketFactory());
		try {
			steps.run();
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the app and logs in from the 教师中心 tab, as a user does; gives the screen it lands on. */
	protected static Activity login(String mobile, String password) {
		MainActivity main = (MainActivity) Host.start();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("教师中心");
		final Activity login = Host.next();
		set(login, R.id.ed_name, mobile);
		set(login, R.id.ed_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		await(login::isFinishing);
		return Host.next();
	}
}
