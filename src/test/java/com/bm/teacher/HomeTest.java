/*
 * Tests the home tab's screens, some logged out through Host.start and some logged in through
 * login. pickCity drives the city picker and then hands its answer back by hand, as the host does
 * for screens started for a result. detail() opens a row of the home feed and waits until the
 * detail has loaded. Lists built on XListView carry a header row, so the data positions used in
 * clicks and row lookups start at 1.
 */
package com.bm.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bm.teacher.gerenzhongxin.Activity_KCDDInfo;
import com.bm.teacher.gerenzhongxin.Activity_PXDDInfo;
import com.bm.teacher.home.Activity_MoreDemand;
import com.bm.teacher.home.Activity_Notice;
import com.bm.teacher.infos.Activity_PeiXunXiangQing;
import com.bm.teacher.login.Activity_Login;
import com.bm.teacher.login.Activity_TeacherApply;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;

/** The home tab's screens: city picker, all demands, search, messages, demand detail. */
public class HomeTest extends AppCase {

	/** The data rows the list shows (without XListView's header and footer). */
	private static int rows(ListView l) {
		// getCount includes the header and footer views, which are not data.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(ListView l, int position) {
		return l.getAdapter().getView(position, null, l);
	}

	/** Opens the city picker from the caller's view, picks the row, hands the answer back as the host does. */
	private static ListView pickCity(Activity caller, int view, int position) {
		caller.findViewById(view).performClick();
		// Peeking leaves the pending start in place for Host.next and keeps the request intent to
		// send back with the result.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity picker = Host.next();
		final ListView list = (ListView) picker.findViewById(R.id.list);
		await(() -> list.getAdapter() != null);
		// The header is position 0, so position 2 is 杭州, the second city in the sorted list below.
		list.performItemClick(null, position, 0);
		// Picking a row finishes the picker by itself.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return list;
	}

	private static void choose(Activity a, int view, int item) {
		a.findViewById(view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static Activity detail(Activity main, int position) {
		final ListView feed = (ListView) main.findViewById(R.id.lv_kcqq);
		await(() -> feed.getAdapter() != null);
		feed.performItemClick(null, position, 0);
		final Activity d = Host.next();
		await(() -> d.findViewById(R.id.sv_3).getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void cityPickerListsByInitialJumpsByLetterAndTheFeedKeepsThePick() {
		Activity main = Host.start();
		ListView list = pickCity(main, R.id.ll_citylist, 2);
		final ListView feed = (ListView) main.findViewById(R.id.lv_kcqq);
		// The feed reloads for the picked city, which has three demands.
		await(() -> feed.getAdapter().getCount() == 3);
		assertEquals("杭州", text(main, R.id.tv_position));
		// The pick is kept in the "city" preferences, so it outlives the screen.
		assertEquals("杭州", main.getSharedPreferences("city", 0).getString("city", ""));

		// The header row shows the current city, and the cities start at position 1.
		assertEquals("嘉兴", ((TextView) row(list, 0).findViewById(R.id.tv_mycity)).getText());
		List<String> cities = new ArrayList<String>();
		for (int i = 1; i < list.getCount(); i++) {
			cities.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
		}
		// Cities are sorted by initial: B, H, H, J, N, S, S, W.
		assertEquals(Arrays.asList("北京", "杭州", "湖州", "嘉兴", "宁波", "上海", "苏州", "温州"), cities);
		// A letter is shown only on the first city of its group: row 2 starts H, and row 3 is in
		// the same group, so its letter is hidden.
		assertEquals("H", ((TextView) row(list, 2).findViewById(R.id.catalog)).getText());
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.catalog).getVisibility());

		View bar = list.getRootView().findViewById(R.id.sideBar);
		// The bar has 26 letters of equal height, and 18.5/26 is the middle of the 19th, S. Its
		// first city, 上海, is at position 6 (header 0, then 北京 through 宁波 at 1–5).
		float y = bar.getHeight() * 18.5f / 26; // S
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// Runs the selection that the touch posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, list.getSelectedItemPosition());
	}

	@Test
	public void cityPickerThatCantReachTheServerClosesItsDialogAndSaysSo() throws Exception {
		Activity main = Host.start();
		unreachable(() -> {
			main.findViewById(R.id.ll_citylist).performClick();
			Host.next();
			await(() -> "网络长时间未响应,请检查网络".equals(toast()));
		});
		// When the load fails, the picker's loading dialog is closed as well as the toast being
		// shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void allDemandsPageOnPullUpReloadOnPullDownAndOpenTheDetail() {
		Activity main = Host.start();
		main.findViewById(R.id.im_more).performClick();
		Activity_MoreDemand more = (Activity_MoreDemand) Host.next();
		final ListView list = (ListView) more.findViewById(R.id.lv_more);
		// The first page holds 10 demands.
		await(() -> list.getAdapter() != null && rows(list) == 10);
		list.setSelection(6);
		await(() -> list.getFirstVisiblePosition() == 6);
		more.onLoadMore();
		// Pulling up appends the next page, which adds 2 more in the seed, and the scroll position
		// stays where it was.
		await(() -> rows(list) == 12);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, list.getFirstVisiblePosition()); // the list stays where it was
		more.onRefresh();
		// Pulling down reloads from the first page, back to 10.
		await(() -> rows(list) == 10);
		// Position 1 is the first data row after the header, and it opens demand 1.
		list.performItemClick(null, 1, 0);
		Intent open = started();
		assertEquals(Activity_PeiXunXiangQing.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("d_id", 0));
	}

	@Test
	public void searchFindsTheDemandsMatchingEveryFilterAndBackReturnsToTheForm() {
		Activity main = Host.start();
		main.findViewById(R.id.im_more).performClick();
		Host.next().findViewById(R.id.im_search).performClick();
		final Activity search = Host.next();
		search.findViewById(R.id.ll_km).performClick();
		// The subject list depends on the stage, so tapping it before a stage only toasts.
		assertEquals("请先选择阶段", toast());
		choose(search, R.id.ll_sex, 2); // 女
		choose(search, R.id.ll_jd, 1); // 初中
		choose(search, R.id.ll_km, 2); // 英语
		choose(search, R.id.ll_money, 3); // 80-120元
		choose(search, R.id.ll_tip, 2); // 10-30元
		pickCity(search, R.id.ll_city, 2); // 杭州
		assertEquals("杭州", text(search, R.id.tv_city));
		search.findViewById(R.id.btn_finddemand).performClick();
		final ListView list = (ListView) search.findViewById(R.id.lv_demand);
		await(() -> list.getVisibility() == View.VISIBLE);
		// Exactly one seed demand matches all six filters.
		assertEquals(1, list.getCount());
		assertEquals("初中-英语", ((TextView) row(list, 0).findViewById(R.id.tv_cname)).getText());
		assertEquals("李华", ((TextView) row(list, 0).findViewById(R.id.tv_sname)).getText());
		// The results replace the form's scroll view.
		assertEquals(View.GONE, search.findViewById(R.id.sv_1).getVisibility());

		search.findViewById(R.id.im_back).performClick();
		// Back inside the results shows the form again without finishing the screen.
		assertEquals(View.VISIBLE, search.findViewById(R.id.sv_1).getVisibility());
		assertFalse(search.isFinishing());
	}

	@Test
	public void messagesMarkUnreadOpenTheirOrderAndPageOnPullUp() {
		Activity main = login(MOBILE, PASSWORD);
		main.findViewById(R.id.im_notice).performClick();
		Activity_Notice notice = (Activity_Notice) Host.next();
		final ListView list = (ListView) notice.findViewById(R.id.lv_notice);
		await(() -> rows(list) == 10);
		// The first four seed messages differ by type (course or training) and by read state, and
		// each combination has its own icon.
		int[] icons = { R.drawable.notice_class_no, R.drawable.notice_train_no, R.drawable.notice_train, R.drawable.notice_class };
		for (int i = 0; i < icons.length; i++) {
			// i + 1 skips the header row.
			ImageView icon = (ImageView) row(list, i + 1).findViewById(R.id.im_icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals("课程通知", ((TextView) row(list, 1).findViewById(R.id.tv_noticetype)).getText());

		// A course message opens the course order with its o_id and message id. A training message
		// opens the training order.
		list.performItemClick(null, 1, 0);
		Intent course = started();
		assertEquals(Activity_KCDDInfo.class.getName(), course.getComponent().getClassName());
		assertEquals(2, course.getIntExtra("o_id", 0));
		assertEquals(4, course.getIntExtra("m_id", 0));
		list.performItemClick(null, 2, 0);
		Intent training = started();
		assertEquals(Activity_PXDDInfo.class.getName(), training.getComponent().getClassName());
		assertEquals(4, training.getIntExtra("o_id", 0));

		notice.onLoadMore();
		// Advances the clock 2 s so that work posted with a delay runs before the test waits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> rows(list) == 12);
	}

	@Test
	public void demandDetailAcceptsCallsTheStudentAndShowsTheMap() {
		Activity d = detail(login(MOBILE, PASSWORD), 3);
		assertEquals("陈静", text(d, R.id.tv_sname));
		assertEquals("初中-数学", text(d, R.id.tv_cname));
		assertEquals("￥85", text(d, R.id.tv_danjia));
		assertEquals("70元", text(d, R.id.tv_money));
		assertEquals("15元", text(d, R.id.tv_tip));
		assertEquals("嘉兴市秀洲区洪合镇", text(d, R.id.tv_address));
		assertEquals("周末上课", text(d, R.id.tv_bz));
		// The distance is computed from the device's position (shadowed by DeviceGeocoder) and
		// shown with one decimal, in km.
		assertTrue(text(d, R.id.tv_jl).matches("\\d+\\.\\dkm"));

		d.findViewById(R.id.ll_wyjd).performClick();
		confirm();
		// Accepting asks for confirmation, then relabels the button and disables it.
		await(() -> "已接单".equals(text(d, R.id.tv_wyjd)));
		assertEquals("接单成功,请等待学生选择", toast());
		assertFalse(d.findViewById(R.id.ll_wyjd).isClickable());

		assertEquals("tel:13900000005", dial(d.findViewById(R.id.ll_call)));

		d.findViewById(R.id.im_map).performClick();
		Activity map = Host.next();
		// The map page gets the demand's own coordinates.
		assertTrue(shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("?lng=120.68&lat=30.73"));

		// An id the seed lacks gets a 没有找到该需求 toast, and the loading dialog closes.
		Host.open(new Intent(d, Activity_PeiXunXiangQing.class).putExtra("d_id", 99)); // a demand that is gone
		await(() -> "没有找到该需求".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void acceptingAsksLoggedOutUsersToLogInAndSendsUnapprovedTeachersToApply() {
		Activity d = detail(Host.start(), 0);
		// Logged out, accepting opens the login screen and closes the detail.
		d.findViewById(R.id.ll_wyjd).performClick();
		assertEquals(Activity_Login.class.getName(), started().getComponent().getClassName());
		assertTrue(d.isFinishing());

		Activity pending = detail(login("13800000002", PASSWORD), 0);
		pending.findViewById(R.id.ll_wyjd).performClick();
		confirm();
		// A logged-in but unapproved teacher is refused by the server and sent to the application
		// screen.
		await(() -> "抱歉，您还没有认证通过".equals(toast()));
		assertEquals(Activity_TeacherApply.class.getName(), started().getComponent().getClassName());
	}
}
