/*
 * Exercises the 教师中心 tab for logged-in and logged-out teachers. It covers the header, the eleven
 * rows and the screens they start, and the course and training order lists with their state
 * filters and detail screens. It also covers the weekly timetable editor and the specialty editor,
 * whose saved subjects also change the home feed. Helpers switch tabs and idle the main looper so
 * the fragment view exists, read a list's data rows while skipping header and footer views, and
 * tap rows the way a user does; screens that load over the network are polled with await before
 * asserting.
 */
package com.bm.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.bm.teacher.gerenzhongxin.ActivityMyDingDan;
import com.bm.teacher.gerenzhongxin.Activity_CaoZuoLiuCheng;
import com.bm.teacher.gerenzhongxin.Activity_KCDDInfo;
import com.bm.teacher.gerenzhongxin.Activity_PXDDInfo;
import com.bm.teacher.gerenzhongxin.Activity_Setting;
import com.bm.teacher.gerenzhongxin.Activity_Wallet;
import com.bm.teacher.gerenzhongxin.Activity_WoDeJiFen;
import com.bm.teacher.gerenzhongxin.Activity_WoDeYaoQing;
import com.bm.teacher.gerenzhongxin.Activity_WoDeZhuanYe;
import com.bm.teacher.gerenzhongxin.Activity_XiTongTongZhi;
import com.bm.teacher.gerenzhongxin.Activity_yuyueTable;
import com.bm.teacher.login.Activity_Login;
import com.bm.teacher.login.Activity_TeacherApply;
import com.bm.teacher.login.Activity_addTeacherInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

/** The 教师中心 tab: its header and rows, my orders and their details, the timetable and my specialty. */
public class TeacherCentreTest extends AppCase {

	/**
	 * The row ids are in the same order as the screens array in the header test, so ROWS[i] must
	 * start screens[i]. The logged-out test reuses them to check that every row sends the user to
	 * login.
	 */
	private static final int[] ROWS = { R.id.lyJbzl, R.id.ll_wdzy, R.id.ll_timetable, R.id.ll_zzsq, R.id.lyWddd,
			R.id.lyWdqb, R.id.lyWdxf, R.id.lyWdyq, R.id.lyWdsz, R.id.lyXttz, R.id.lyCzlc };

	/** Switches MainActivity to the tab; gives the tab's view. */
	private static View tab(Activity main, String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Idling runs the pending fragment transaction; without it the tagged fragment or its view
		// may not exist yet.
		shadowOf(Looper.getMainLooper()).idle();
		return ((MainActivity) main).getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static Activity open(View v, int id) {
		// Host.next gives the activity that the click started.
		v.findViewById(id).performClick();
		return Host.next();
	}

	/** The rows' texts of the given view id, as the list shows them. */
	private static List<String> column(ListView list, int id) {
		// Reads from the first row after the headers to the last row before the footers. A null
		// adapter gives an empty list, which lets await poll a list that has not loaded yet.
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Each row is built fresh with getView, so its text comes from the adapter's current
			// data, including after a filter changes it.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Opens the list's row (0 = first data row) as a tap does; gives the screen it starts. */
	private static Activity tapRow(ListView list, int row) {
		// ListView positions count header views, so the data row is shifted; with one header, row
		// 0 is position 1.
		int pos = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
		return Host.next();
	}

	/** Opens the map from the detail screen; gives the page the map screen loads. */
	private static String map(Activity a) {
		Activity map = open(a.getWindow().getDecorView(), R.id.im_map);
		// The map screen's WebView is given a page whose query carries the order's longitude and
		// latitude; the shadow reports the last URL loaded.
		return shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void headerShowsTheTeacherAndEachRowOpensItsScreen() {
		View centre = tab(login(MOBILE, PASSWORD), "教师中心");
		assertEquals("王芳", ((TextView) centre.findViewById(R.id.tv_name)).getText());
		assertEquals(MOBILE, ((TextView) centre.findViewById(R.id.tv_phone)).getText());
		final ImageView icon = (ImageView) centre.findViewById(R.id.im_ticon);
		await(() -> icon.getDrawable() instanceof BitmapDrawable);
		// The icon is fetched and decoded, so the check waits for a BitmapDrawable and then reads
		// its 96-pixel width.
		assertEquals(96, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		Class<?>[] screens = { Activity_addTeacherInfo.class, Activity_WoDeZhuanYe.class, Activity_yuyueTable.class,
				Activity_TeacherApply.class, ActivityMyDingDan.class, Activity_Wallet.class, Activity_WoDeJiFen.class,
				Activity_WoDeYaoQing.class, Activity_Setting.class, Activity_XiTongTongZhi.class,
				Activity_CaoZuoLiuCheng.class };
		for (int i = 0; i < ROWS.length; i++) {
			centre.findViewById(ROWS[i]).performClick();
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void teacherWithoutIconOrOrdersThenLoggedOutRowsAskForLogin() {
		Activity main = login("13800000002", PASSWORD);
		View centre = tab(main, "教师中心");
		// This teacher has no icon, so the view holds the same drawable object as App.tPicList at
		// index 0, compared by identity.
		assertSame(App.tPicList.get(0), ((ImageView) centre.findViewById(R.id.im_ticon)).getDrawable());
		open(centre, R.id.lyWddd);
		// The orders screen fetches both order kinds. With neither present, each fetch shows its
		// own empty toast, and both must appear.
		await(() -> ShadowToast.showedToast("抱歉,您还没有课程订单") && ShadowToast.showedToast("您还没有培训订单"));
		// logged out through 设置's 退出登录
		open(centre, R.id.lyWdsz).findViewById(R.id.btn_exit).performClick();
		// Consumes the login screen that logging out starts, so the loop below sees only what each
		// row starts.
		started();
		for (int id : ROWS) {
			centre.findViewById(id).performClick();
			assertEquals(Activity_Login.class.getName(), started().getComponent().getClassName());
		}
		// on that main screen, still on 教师中心, a refused tab goes back to 首页 after one login screen and toast
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Counting toasts before the switch shows that a refused tab gives one login screen and
		// one toast: started() is null right after the first one.
		int toasts = ShadowToast.shownToastCount();
		tabs.setCurrentTabByTag("课程管理");
		assertEquals(Activity_Login.class.getName(), started().getComponent().getClassName());
		assertNull(started());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("请先登录", toast());
		assertEquals("首页", tabs.getCurrentTabTag());
	}

	@Test
	public void courseOrdersFilterByStateAndOpenTheirDetail() {
		Activity orders = open(tab(login(MOBILE, PASSWORD), "教师中心"), R.id.lyWddd);
		final ListView list = (ListView) orders.findViewById(R.id.lv_dd);
		// Unfiltered, the three course orders come in the order 已完成, 待付款, 进行中; the await ends once
		// all three rows are readable.
		await(() -> column(list, R.id.tv_state).size() == 3);
		assertEquals(Arrays.asList("已完成", "待付款", "进行中"), column(list, R.id.tv_state));
		assertEquals(Arrays.asList("一对一", "一对一", "多人班"), column(list, R.id.tv_fs));
		// Each state radio narrows the same list to a single order, checked by its number or
		// amount.
		orders.findViewById(R.id.rb_going).performClick();
		assertEquals(Arrays.asList("KC202405010001"), column(list, R.id.tv_ddh));
		orders.findViewById(R.id.rb_ok).performClick();
		assertEquals(Arrays.asList("KC202405060003"), column(list, R.id.tv_ddh));
		orders.findViewById(R.id.rb_pay).performClick();
		assertEquals(Arrays.asList("￥1000"), column(list, R.id.tv_money));

		// The 待付款 filter is still on, so row 0 is that order. The detail counts as loaded once
		// sv_3 becomes visible.
		final Activity detail = tapRow(list, 0);
		assertTrue(detail instanceof Activity_KCDDInfo);
		await(() -> detail.findViewById(R.id.sv_3).getVisibility() == View.VISIBLE);
		assertEquals("KC202405030002", text(detail, R.id.tv_ddh));
		assertEquals("初中数学提高班", text(detail, R.id.tv_cname2));
		assertEquals("待付款", text(detail, R.id.tv_state));
		assertEquals("100元", text(detail, R.id.tv_danjia));
		assertEquals("2024-05-03 15:20", text(detail, R.id.tv_time));
		// The call row dials the other party's number, and the map page gets this order's
		// coordinates.
		assertEquals("tel:13900000002", dial(detail.findViewById(R.id.ll_call)));
		assertTrue(map(detail).endsWith("detail2.shtml?lng=120.75&lat=30.75"));
	}

	@Test
	public void ordersThatCannotBeFetchedCloseTheirDialogsAndSaySo() throws Exception {
		View centre = tab(login(MOBILE, PASSWORD), "教师中心");
		// Inside unreachable the requests fail. Waiting until no shown dialog is still showing
		// checks that the loading dialogs are dismissed on failure rather than left up.
		unreachable(() -> {
			open(centre, R.id.lyWddd);
			await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		});
		assertEquals("网络错误", toast());
	}

	@Test
	public void trainingOrdersOpenTheirDetail() {
		Activity orders = open(tab(login(MOBILE, PASSWORD), "教师中心"), R.id.lyWddd);
		final ListView list = (ListView) orders.findViewById(R.id.lv_dd);
		await(() -> column(list, R.id.tv_state).size() == 3);
		// A state filter is set before switching to training orders; after the switch rb_all is
		// checked again and both training orders show.
		orders.findViewById(R.id.rb_ok).performClick();
		orders.findViewById(R.id.rb_pxdd).performClick();
		assertTrue(((CompoundButton) orders.findViewById(R.id.rb_all)).isChecked());
		await(() -> column(list, R.id.tv_cname).size() == 2);
		assertEquals(Arrays.asList("高中-数学", "初中-数学"), column(list, R.id.tv_cname));
		assertEquals(Arrays.asList("已完成", "进行中"), column(list, R.id.tv_state));

		// Row 1 is the second training order, the 进行中 one, and its detail has its own number,
		// student, price, phone and coordinates.
		final Activity detail = tapRow(list, 1);
		assertTrue(detail instanceof Activity_PXDDInfo);
		await(() -> detail.findViewById(R.id.sv_3).getVisibility() == View.VISIBLE);
		assertEquals("PX202405080001", text(detail, R.id.tv_ddh));
		assertEquals("初中-数学", text(detail, R.id.tv_cname));
		assertEquals("张小明", text(detail, R.id.tv_sname));
		assertEquals("￥80", text(detail, R.id.tv_price1));
		assertEquals("tel:13900000001", dial(detail.findViewById(R.id.tv_call)));
		assertTrue(map(detail).endsWith("detail2.shtml?lng=120.755&lat=30.752"));
	}

	/** The 21 slots as three rows of 0/1: morning, afternoon, evening. */
	private static String slots(Activity a) {
		// Reads the 21 boxes cb_m1 to cb_n7 and appends 1 for each checked box, with a space after
		// the morning and afternoon groups. For example, only m1 and n7 checked gives 1000000
		// 0000000 0000001.
		StringBuilder s = new StringBuilder();
		for (String part : new String[] { "m", "a", "n" }) {
			for (int i = 1; i <= 7; i++) {
				s.append(box(a, part + i).isChecked() ? 1 : 0);
			}
			s.append(part.equals("n") ? "" : " ");
		}
		return s.toString();
	}

	private static CheckBox box(Activity a, String slot) {
		// getIdentifier resolves the id from its name, such as cb_m6, so callers pass slot names
		// instead of 21 R.id fields.
		return (CheckBox) a.findViewById(a.getResources().getIdentifier("cb_" + slot, "id", a.getPackageName()));
	}

	@Test
	public void timetableShowsTheSavedSlotsAndSavesTheEdit() {
		View centre = tab(login(MOBILE, PASSWORD), "教师中心");
		final Activity table = open(centre, R.id.ll_timetable);
		// The saved table loads with the boxes locked. 编辑 unlocks them and turns the button text
		// into 保存.
		await(() -> slots(table).equals("0000011 0101011 1010100"));
		assertFalse(box(table, "m6").isClickable());
		table.findViewById(R.id.tv_edit).performClick();
		assertEquals("保存", text(table, R.id.tv_edit));
		assertTrue(box(table, "m6").isClickable());
		// These nine clicks uncheck every slot of the saved pattern (m6 m7, a2 a4 a6 a7, n1 n3
		// n5). Saving with nothing chosen is then refused, and the screen stays in edit mode.
		for (String slot : "m6 m7 a2 a4 a6 a7 n1 n3 n5".split(" ")) {
			box(table, slot).performClick();
		}
		table.findViewById(R.id.tv_edit).performClick();
		assertEquals("请至少选择一个预约课时", toast());
		assertEquals("保存", text(table, R.id.tv_edit));

		// With m1 and n7 checked the save succeeds: the button goes back to 编辑, the boxes lock,
		// and reopening the screen loads exactly those two slots.
		box(table, "m1").performClick();
		box(table, "n7").performClick();
		table.findViewById(R.id.tv_edit).performClick();
		await(() -> text(table, R.id.tv_edit).equals("编辑"));
		assertEquals("保存成功", toast());
		assertFalse(box(table, "m1").isClickable());
		table.finish();
		final Activity again = open(centre, R.id.ll_timetable);
		await(() -> slots(again).equals("1000000 0000000 0000001"));
	}

	@Test
	public void specialtyIsSavedAndTheHomeFeedFollowsIt() {
		Activity main = login(MOBILE, PASSWORD);
		final Activity zy = open(tab(main, "教师中心"), R.id.ll_wdzy);
		assertEquals("34", text(zy, R.id.ed_age));
		assertEquals(Arrays.asList("初中", "数学", "高中", "数学"), Arrays.asList(text(zy, R.id.tv_jd1),
				text(zy, R.id.tv_km1), text(zy, R.id.tv_jd2), text(zy, R.id.tv_km2)));
		// Each pair is the row to tap and the item to pick in the list dialog it opens. Stage and
		// subject are set for pairs 1 and 3, while pair 2 stays as loaded.
		int[][] picks = { { R.id.ll_jd1, 0 }, { R.id.ll_km1, 2 }, { R.id.ll_jd3, 2 }, { R.id.ll_km3, 3 } };
		for (int[] pick : picks) {
			zy.findViewById(pick[0]).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick[1]);
		}
		assertEquals("小学-英语 高中-物理", text(zy, R.id.tv_jd1) + "-" + text(zy, R.id.tv_km1) + " "
				+ text(zy, R.id.tv_jd3) + "-" + text(zy, R.id.tv_km3));
		((EditText) zy.findViewById(R.id.ed_age)).setText("035");
		// After 035 is set, the field reads 35, so the leading zero is dropped on input.
		assertEquals("35", text(zy, R.id.ed_age));
		((EditText) zy.findViewById(R.id.ed_review)).setText("善于\"鼓励\"");
		((EditText) zy.findViewById(R.id.ed_review)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Saving finishes the screen and stores the teacher as JSON under data in the user
		// preferences. Gson reads it back with the values as strings, and the quoted review
		// survives the round trip.
		zy.findViewById(R.id.btn_save).performClick();
		await(zy::isFinishing);
		assertEquals("保存成功", toast());
		Map<?, ?> user = new Gson().fromJson(main.getSharedPreferences("user", 0).getString("data", ""), Map.class);
		// The picked items are saved as ids. The age is 35, the review keeps its quotes, and the
		// name is unchanged.
		assertEquals(Arrays.asList("3", "9", "11", "1", "35", "善于\"鼓励\"", "王芳"), Arrays.asList(user.get("t_spec1"),
				user.get("t_spec2"), user.get("t_spec3"), user.get("t_level1"), user.get("t_age"), user.get("t_review"),
				user.get("t_name")));

		// Going back to 首页 loads the feed again, and its course names now follow the saved
		// subjects.
		final ListView feed = (ListView) tab(main, "首页").findViewById(R.id.lv_kcqq);
		await(() -> feed.getAdapter() != null);
		assertEquals(Arrays.asList("高中-数学", "小学-英语"), column(feed, R.id.tv_cname));

		// a new stage with no subject picked keeps no subject of the old stage
		final Activity again = open(tab(main, "教师中心"), R.id.ll_wdzy);
		// A stage is picked for pair 2 and no subject is chosen, so t_spec2 is saved as 0 while
		// t_level2 takes the new stage.
		again.findViewById(R.id.ll_jd2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		again.findViewById(R.id.btn_save).performClick();
		await(again::isFinishing);
		user = new Gson().fromJson(main.getSharedPreferences("user", 0).getString("data", ""), Map.class);
		assertEquals(Arrays.asList("0", "1"), Arrays.asList(user.get("t_spec2"), user.get("t_level2")));
	}
}
