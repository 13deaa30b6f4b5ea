/*
 * Drives the app from cold start through the splash screen to the tabbed main screen under
 * Robolectric. It checks what the start stores in shared preferences, how the tabs react when
 * nobody is logged in, what the home feed shows and how it reloads, the unread-message icon and
 * the offline start. Each test starts the app or a screen through Host. Where a screen loads over
 * the network, the test polls with await until a view shows the loaded state before asserting; the
 * feed list counts as loaded once its adapter is set.
 */
package com.bm.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

import com.android.volley.NetworkDispatcher;

import com.bm.teacher.login.Activity_Login;
import com.bm.teacher.newviews.PullDownScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.host.Host;

public class StartTest extends AppCase {

	/**
	 * The Robolectric application, used to read the preference files the start writes and to reach
	 * the connectivity service.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void splashFetchesListsAndLocationThenOpensTheTabs() {
		// The threads alive before the start are kept so the count below covers only
		// NetworkDispatcher threads the start creates. Volley gives each RequestQueue four
		// dispatchers by default, so exactly four new ones means a single queue.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Activity main = Host.start();
		// Waiting for the feed adapter means the start's requests have been made before the
		// threads are counted.
		await(() -> ((ListView) main.findViewById(R.id.lv_kcqq)).getAdapter() != null);
		// The start's requests (lists, home feed) all go through the app's one queue.
		assertEquals(4, Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof NetworkDispatcher && !before.contains(t)).count());
		assertTrue(main instanceof MainActivity);
		assertSame(app(), App.getInstance());
		// The fetched level and subject lists are stored as strings under data, and the located
		// city under LBS; each check only looks for one known entry.
		assertTrue(app().getSharedPreferences("data", 0).getString("levels", "").contains("小学"));
		assertTrue(app().getSharedPreferences("data", 0).getString("spec", "").contains("数学"));
		assertEquals("嘉兴", app().getSharedPreferences("LBS", 0).getString("city", ""));
	}

	@Test
	public void backOnTheSplashExits() {
		Activity splash = Host.open(new Intent(app(), StartActivity.class));
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		// The condition never becomes true, so the full 3500 ms pass and any delayed jump from the
		// splash would have had time to run; the null from Host.next shows the finished splash
		// started nothing.
		Host.until(() -> false, 3500);
		assertNull(Host.next());
	}

	@Test
	public void loggedOutTabsAskForLoginAndBackAsksToLeave() {
		Activity main = Host.start();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertTrue(Host.texts(main).containsAll(Arrays.asList("首页", "课程管理", "教师中心")));
		// Choosing 课程管理 while logged out must start the login screen, toast 请先登录 and leave the tab
		// host on 首页.
		tabs.setCurrentTabByTag("课程管理");
		assertTrue(Host.next() instanceof Activity_Login);
		assertEquals("请先登录", toast());
		assertEquals("首页", tabs.getCurrentTabTag());
		// Back is sent as a down and then an up event through dispatchKeyEvent, the path a key
		// press takes; the screen answers with a confirm dialog instead of finishing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("是否离开晨星学堂", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(main.isFinishing());
		// The screen finishes only once the dialog is confirmed.
		confirm();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeFeedShowsTheCitysDemandsAndReloadsOnPullDown() {
		Activity main = Host.start();
		final ListView list = (ListView) main.findViewById(R.id.lv_kcqq);
		await(() -> list.getAdapter() != null);
		assertEquals("嘉兴", ((TextView) main.findViewById(R.id.tv_position)).getText());
		// The default city's feed holds ten rows; row 0 is built straight from the adapter to read
		// its course name, price and distance.
		assertEquals(10, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("初中-数学", ((TextView) row.findViewById(R.id.tv_cname)).getText());
		assertEquals("￥80", ((TextView) row.findViewById(R.id.tv_danjia)).getText());
		assertEquals("0.1km", ((TextView) row.findViewById(R.id.tv_jl)).getText());
		assertFalse(app().getSharedPreferences("kfinfo", 0).getString("kf400", "").isEmpty());

		// The city preference is set to 杭州 and onRefresh is called as a pull-down would call it.
		// The looper is then advanced a second so posted work runs, and the reloaded feed has 3
		// rows.
		app().getSharedPreferences("city", 0).edit().putString("city", "杭州").commit();
		FragmentPage1 home = (FragmentPage1) ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("首页");
		home.onRefresh((PullDownScrollView) main.findViewById(R.id.pullDownScrollView1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void unreadMessagesSwitchTheMessageIcon() {
		Activity main = login(MOBILE, PASSWORD);
		final ImageView notice = (ImageView) main.findViewById(R.id.im_notice);
		// getCreatedFromResId reports which drawable resource the ImageView was last given, so
		// this waits until the logged-in screen sets bar_message_no.
		await(() -> shadowOf(notice.getDrawable()).getCreatedFromResId() == R.drawable.bar_message_no);
	}

	@Test
	public void noNetworkIsToldOnTheHomeFeed() {
		// With no active network, the start shows 无网络连接 and the feed adapter is never set.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity main = Host.start();
		assertEquals("无网络连接", toast());
		assertNull(((ListView) main.findViewById(R.id.lv_kcqq)).getAdapter());
	}
}
