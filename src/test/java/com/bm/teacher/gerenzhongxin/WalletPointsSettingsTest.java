/*
 * Covers the wallet, points, invitations, settings, operation-flow and system-notice screens
 * reached from the logged-in 教师中心 tab. The open helper switches to that tab, waits for the row
 * view and taps it, and rows and cell skip the list's header and footer views. The page helper
 * checks the URL a web screen loaded and also fetches that URL to check the served text. Some
 * tests toggle the shadow ConnectivityManager's active network to make a load fail. The withdrawal
 * and password steps change server state that later steps of the same test read back.
 */
package com.bm.teacher.gerenzhongxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import com.bm.teacher.AppCase;
import com.bm.teacher.MainActivity;
import com.bm.teacher.R;
import com.bm.teacher.login.Activity_Login;
import com.bm.teacher.login.LoginMsgManager;
import com.bm.teacher.netUitil.URLManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.host.Host;

/** The teacher centre's wallet, points, invitations, settings and text rows, from the logged-in 教师中心 tab. */
public class WalletPointsSettingsTest extends AppCase {

	/** Taps a row of the 教师中心 tab; gives the screen it opens. */
	private static Activity open(Activity main, final int row) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("教师中心");
		// The tab's fragment view may not exist right after the switch, so the row is polled until
		// it can be found.
		await(() -> main.findViewById(row) != null);
		main.findViewById(row).performClick();
		return Host.next();
	}

	/** Data rows shown (XListView adds a header and a footer). */
	private static int rows(ListView list) {
		// A null adapter counts as zero rows so await can poll an unloaded list; for example, 12
		// adapter items with one header and one footer give 10 data rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String cell(ListView list, int i, int id) {
		// i is a data-row index, shifted past the header views to an adapter position.
		View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The web page asked for the URL, and the replacement serves the text there. */
	private static void page(Activity web, String url, String text) throws IOException {
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// The page is fetched over a real connection and decoded as UTF-8, so the check covers the
		// text the server sends, not only the URL.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains(text));
	}

	@Test
	public void walletShowsBalanceIncomePagesRecordsAndWhyNot() throws IOException {
		Activity wallet = open(login(MOBILE, PASSWORD), R.id.lyWdqb);
		// The balance is polled until it has loaded as 1350.5元.
		await(() -> text(wallet, R.id.tv_myMoney).equals("1350.5元"));

		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after each offline step.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		// Opening income details while offline shows 无网络连接 and loads nothing.
		wallet.findViewById(R.id.ll_shourumingxi).performClick();
		Activity_ShouRuMingXi income = (Activity_ShouRuMingXi) Host.next();
		assertEquals("无网络连接", toast());
		shadowOf(net).setActiveNetworkInfo(online);
		income.onLoadMore(); // with no first page yet, asks for the first page
		final ListView il = (ListView) income.findViewById(R.id.lv_shourumingxi);
		await(() -> rows(il) == 10);
		assertEquals("+150.5", cell(il, 0, R.id.tv_money));
		assertEquals("2024-05-22 11:00", cell(il, 0, R.id.tv_time));
		// An offline onLoadMore fails without moving to the next page, so the following call
		// fetches page two, which adds one row: 10 + 1 = 11.
		shadowOf(net).setActiveNetworkInfo(null);
		income.onLoadMore(); // fails, so the next one asks for the same page
		shadowOf(net).setActiveNetworkInfo(online);
		income.onLoadMore();
		await(() -> rows(il) == 11);
		assertEquals("2024-04-04 09:00", cell(il, 10, R.id.tv_time));

		wallet.findViewById(R.id.ll_txjl).performClick();
		final ListView rl = (ListView) Host.next().findViewById(R.id.lv_tixian);
		await(() -> rows(rl) == 1);
		assertEquals("200元 支付宝 wan**** 提现成功", cell(rl, 0, R.id.tv_money) + " " + cell(rl, 0, R.id.tv_way) + " "
				+ cell(rl, 0, R.id.tv_id) + " " + cell(rl, 0, R.id.tv_state));

		// The tv_cant link opens a web screen titled 不能提现, whose page is TextURL2 with 4 appended.
		wallet.findViewById(R.id.tv_cant).performClick();
		Activity web = Host.next();
		assertEquals("不能提现", text(web, R.id.tv_title));
		page(web, URLManager.TextURL2 + 4, "余额不足1000元");
	}

	@Test
	public void withdrawalChecksPasswordAndBalanceThenShowsUnderReview() {
		Activity main = login(MOBILE, PASSWORD);
		Activity wallet = open(main, R.id.lyWdqb);
		await(() -> text(wallet, R.id.tv_myMoney).equals("1350.5元"));
		wallet.findViewById(R.id.ll_yueduixian).performClick();
		Activity w = Host.next();
		assertTrue(w instanceof Activity_Withdrawals);
		set(w, R.id.ed_money, "2000");
		((CheckBox) w.findViewById(R.id.cb_zfb)).setChecked(true);
		// The cb_zfb and cb_yhk boxes exclude each other: checking the card box unchecks cb_zfb
		// and swaps which account fields are visible.
		assertEquals(View.VISIBLE, w.findViewById(R.id.ll_zfb).getVisibility());
		((CheckBox) w.findViewById(R.id.cb_yhk)).setChecked(true);
		assertFalse(((CheckBox) w.findViewById(R.id.cb_zfb)).isChecked());
		assertEquals(View.GONE, w.findViewById(R.id.ll_zfb).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.ll_yhk).getVisibility());
		set(w, R.id.ed_yhkcode, "6222020000001234");
		set(w, R.id.ed_name, "王芳");
		set(w, R.id.ed_phone, MOBILE);
		set(w, R.id.ed_password, "654321");
		// A wrong password is reported without waiting, so it is refused on the click itself. With
		// the right password, 2000 is more than the 1350.5 balance and the server refuses, while
		// 1000 is accepted.
		w.findViewById(R.id.btn_sure).performClick();
		assertEquals("密码不正确", toast());
		set(w, R.id.ed_password, PASSWORD);
		w.findViewById(R.id.btn_sure).performClick();
		await(() -> "提现失败：提现金额超出余额".equals(toast()));
		set(w, R.id.ed_money, "1000");
		w.findViewById(R.id.btn_sure).performClick();
		await(() -> "申请提交成功，请耐心等待".equals(toast()));

		// After 1000 is taken, the balance is 1350.5 - 1000 = 350.5, below 1000, so the withdraw
		// row only toasts. The new request heads the records as 审核中 with the card number cut to
		// 622****.
		Activity again = open(main, R.id.lyWdqb);
		await(() -> text(again, R.id.tv_myMoney).equals("350.5元"));
		again.findViewById(R.id.ll_yueduixian).performClick();
		assertEquals("余额不足1000,无法提现", toast());
		again.findViewById(R.id.ll_txjl).performClick();
		final ListView rl = (ListView) Host.next().findViewById(R.id.lv_tixian);
		await(() -> rows(rl) == 2);
		assertEquals("1000元 银行卡 622**** 审核中", cell(rl, 0, R.id.tv_money) + " " + cell(rl, 0, R.id.tv_way) + " "
				+ cell(rl, 0, R.id.tv_id) + " " + cell(rl, 0, R.id.tv_state));
	}

	@Test
	public void pointsShowTotalPagedHistoryAndInfoPages() throws IOException {
		Activity points = open(login(MOBILE, PASSWORD), R.id.lyWdxf);
		await(() -> points.findViewById(R.id.sv_1).getVisibility() == View.VISIBLE);
		assertEquals("140分", text(points, R.id.tv_credits));

		points.findViewById(R.id.tv_mx).performClick();
		Activity_JiFenmingxi history = (Activity_JiFenmingxi) Host.next();
		final ListView hl = (ListView) history.findViewById(R.id.lv_xuefen);
		await(() -> rows(hl) == 10);
		assertEquals("完成订单 +20分", cell(hl, 0, R.id.tv_source) + " " + cell(hl, 0, R.id.tv_points));
		// onLoadMore is called directly, and the looper is advanced a second before polling for
		// the eleventh row.
		history.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> rows(hl) == 11);
		assertEquals("2024-02-04 09:00", cell(hl, 10, R.id.tv_time));

		points.findViewById(R.id.ll_whats).performClick();
		// The two info rows open pages 5 and 6 under TextURL2.
		page(Host.next(), URLManager.TextURL2 + 5, "积分是平台对老师活跃度的奖励");
		points.findViewById(R.id.ll_how).performClick();
		Activity how = Host.next();
		assertEquals("如何获取积分", text(how, R.id.tv_title));
		page(how, URLManager.TextURL2 + 6, "邀请好友均可获得积分");
	}

	@Test
	public void invitationsListTheTeachersRegisteredWithThisMobile() {
		final ListView list = (ListView) open(login(MOBILE, PASSWORD), R.id.lyWdyq).findViewById(R.id.lv_yaoqing);
		await(() -> rows(list) == 2);
		assertEquals("13800000002 李强 2024-04-02 10:30", cell(list, 0, R.id.tv_mobile) + " " + cell(list, 0, R.id.tv_name) + " "
				+ cell(list, 0, R.id.tv_time));
		assertEquals("13800000003", cell(list, 1, R.id.tv_mobile));
		// The second invitee has no name, which shows as empty text.
		assertEquals("", cell(list, 1, R.id.tv_name));
	}

	@Test
	public void settingsDialTheServiceChangeThePasswordAndLogOut() {
		Activity main = login(MOBILE, PASSWORD);
		// The service phone and the qq value are cached in kfinfo after login. Waiting for the qq
		// key means the settings screen can show both.
		await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("kfinfo", 0).contains("qq"));
		Activity settings = open(main, R.id.lyWdsz);
		assertEquals("400-800-1234", text(settings, R.id.tv_kf));
		assertEquals("800012345", text(settings, R.id.tv_qq));
		settings.findViewById(R.id.ll_kf).performClick();
		// Confirming the dial dialog starts ACTION_CALL with the service number; idling first lets
		// the click's work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());

		settings.findViewById(R.id.ll_xiugaimima).performClick();
		Activity change = Host.next();
		set(change, R.id.ed_oldpwd, "111111");
		set(change, R.id.ed_newpwd, "654321");
		// The server refuses 111111 as the old password. The correct one finishes the screen, and
		// the new password 654321 is then accepted by the withdrawal check and by the login after
		// exit.
		change.findViewById(R.id.btn_edit).performClick();
		await(() -> "原密码错误".equals(toast()));
		set(change, R.id.ed_oldpwd, PASSWORD);
		change.findViewById(R.id.btn_edit).performClick();
		await(change::isFinishing);
		assertEquals("修改成功", toast());
		Activity wallet = open(main, R.id.lyWdqb);
		await(() -> text(wallet, R.id.tv_myMoney).equals("1350.5元"));
		wallet.findViewById(R.id.ll_yueduixian).performClick();
		Activity w = Host.next();
		set(w, R.id.ed_money, "1000");
		((CheckBox) w.findViewById(R.id.cb_zfb)).setChecked(true);
		set(w, R.id.ed_zfbcode, "wangfang@example.com");
		set(w, R.id.ed_name, "王芳");
		set(w, R.id.ed_phone, MOBILE);
		set(w, R.id.ed_password, "654321");
		w.findViewById(R.id.btn_sure).performClick();
		await(() -> "申请提交成功，请耐心等待".equals(toast()));

		// Exit finishes settings, clears the login state and starts the login screen; the changed
		// password then leads to MainActivity.
		settings.findViewById(R.id.btn_exit).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(LoginMsgManager.ifLogin(settings));
		Activity login = Host.next();
		assertTrue(login instanceof Activity_Login);
		set(login, R.id.ed_name, MOBILE);
		set(login, R.id.ed_pwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		await(login::isFinishing);
		assertTrue(Host.next() instanceof MainActivity);
	}

	@Test
	public void operationFlowAndSystemNoticesOpenTheirTexts() throws IOException {
		Activity main = login(MOBILE, PASSWORD);
		final ListView flow = (ListView) open(main, R.id.lyCzlc).findViewById(R.id.lv_lc);
		await(() -> rows(flow) == 3);
		assertEquals("如何提现", cell(flow, 2, R.id.tv_title));
		// Position 2 opens the flow step whose page is TextURL with 9 appended.
		flow.performItemClick(null, 2, 0);
		Activity step = Host.next();
		assertTrue(step instanceof Activity_Web_LiuCheng);
		page(step, URLManager.TextURL + 9, "余额满1000元后");

		final ListView notices = (ListView) open(main, R.id.lyXttz).findViewById(R.id.lv_tz);
		await(() -> rows(notices) == 2);
		// Position 1 opens the notice 暑期教师招募, whose page is TextURL2 with 2 appended.
		notices.performItemClick(null, 1, 0);
		Activity notice = Host.next();
		assertEquals("暑期教师招募", text(notice, R.id.tv_title));
		page(notice, URLManager.TextURL2 + 2, "暑期将至");
	}
}
