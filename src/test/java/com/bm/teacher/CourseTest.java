/*
 * Tests the 课程管理 tab and the screens it opens: the teacher's courses, publishing and editing a
 * course, its students, and the training demands the teacher took. Each test logs in through
 * AppCase.login against the backend reloaded from its seed, so counts and texts refer to seed
 * data. It then taps views and checks texts, toasts and started intents. The helpers stand in for
 * the device: result() hands a finished screen's answer to its caller, and resume() brings a
 * screen back so that its resume code reloads.
 */
package com.bm.teacher;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.bm.teacher.infos.Activity_PeiXunXiangQing;
import com.bm.teacher.login.Activity_TeacherApply;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

public class CourseTest extends AppCase {

	/** Opens the 课程管理 tab; gives its list once the first load is shown. */
	private static ListView courses(final Activity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("课程管理");
		// The list view exists only once the tab's content is built, so the null check comes
		// first. The adapter is set when the first reply is shown.
		await(() -> main.findViewById(R.id.lv_kcgl) != null && ((ListView) main.findViewById(R.id.lv_kcgl)).getAdapter() != null);
		return (ListView) main.findViewById(R.id.lv_kcgl);
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row from its current data on every
		// call, so a row taken earlier does not follow later reloads.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(Object screen, int id) {
		// A screen can be an Activity or a row View, which share findViewById but no common type.
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Taps the view and gives the toast it raised. */
	private static String tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return toast();
	}

	/** Picks the item of the list dialog that the view opens. */
	private static void pick(Activity a, int id, int item) {
		a.findViewById(id).performClick();
		// Clicks the item in the dialog that the click on the line above just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** What the device does when a screen started for a result finishes: the caller gets it. */
	private static void result(Activity caller, Activity done) {
		// The caller gets the request intent of the finished screen, together with the code and
		// data that screen set before finishing.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** The screen comes back to the front. */
	private static void resume(Activity a) {
		// Pausing and then resuming runs the screen's onResume path, where it picks up changes
		// made elsewhere.
		getInstrumentation().callActivityOnPause(a);
		getInstrumentation().callActivityOnResume(a);
	}

	private static int image(Activity a, int id) {
		// The drawable's source resource id lets the check compare R.drawable constants instead of
		// pixels.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void myCoursesListTheTeachersCoursesAndDeleteOne() {
		final ListView list = courses(login(MOBILE, PASSWORD));
		// The seed gives this teacher three courses.
		assertEquals(3, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("暑期数学预习班", text(row, R.id.tv_cname));
		assertEquals("初中/数学", text(row, R.id.tv_lvelespac));
		assertEquals("嘉兴市秀洲区新城路5号", text(row, R.id.tv_address));
		assertEquals("7月每周一三五", text(row, R.id.tv_time));
		assertEquals("已报名0人", text(row, R.id.tv_number));
		// Row 0's course offers only the second teaching mode (its edit form below has only cb_2
		// checked), so only that marker shows.
		assertEquals(View.GONE, row.findViewById(R.id.tv_fs1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_fs2).getVisibility());
		assertEquals("已报名2人", text(row(list, 2), R.id.tv_number));

		row.findViewById(R.id.tv_delete).performClick();
		assertEquals("是否删除该课程?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Deleting asks first, and nothing is removed until the dialog is confirmed.
		confirm();
		// The list reloads from the server, and the former second course moves to the top.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("高中数学一对一", text(row(list, 0), R.id.tv_cname));
	}

	@Test
	public void publishAskForEachFieldThenShowsTheCourseInMyCourses() {
		MainActivity main = (MainActivity) login(MOBILE, PASSWORD);
		final ListView list = courses(main);
		// Switching to 我的培训 first shows that a successful publish brings the tab back to
		// rb_myrelease (checked at the end).
		main.findViewById(R.id.rb_mytrain).performClick();
		main.findViewById(R.id.ll_release).performClick();
		Activity form = Host.next();
		set(form, R.id.ed_adds, "");
		set(form, R.id.ed_sctime, "");
		// The form checks its fields in a fixed order: name, stage, subject, introduction, place,
		// time, mode. Each tap reports only the first missing field.
		assertEquals("请输入课程名", tap(form, R.id.btn_fabu));
		set(form, R.id.ed_kcname, "初中物理入门");
		assertEquals("请选择学习阶段", tap(form, R.id.btn_fabu));
		pick(form, R.id.ll_jd, 1);
		assertEquals("请选择科目类别", tap(form, R.id.btn_fabu));
		pick(form, R.id.ll_zy, 3);
		assertEquals("物理", text(form, R.id.tv_zy));
		// Picking a stage again clears the subject, so the subject error comes back.
		pick(form, R.id.ll_jd, 0);
		assertEquals("请选择科目类别", tap(form, R.id.btn_fabu));
		pick(form, R.id.ll_jd, 1);
		pick(form, R.id.ll_zy, 3);
		assertEquals("请输入课程简介", tap(form, R.id.btn_fabu));
		set(form, R.id.ed_kcinfo, "从生活现象学物理");
		assertEquals("请输入授课地点", tap(form, R.id.btn_fabu));

		form.findViewById(R.id.im_address).performClick();
		Activity map = Host.next();
		WebView web = (WebView) map.findViewById(R.id.webView);
		// The map page gets its position as lng/lat query parameters.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("map/detail2.shtml?lng="));
		((Activity_WebAddress.JsToJava) shadowOf(web).getJavascriptInterface("stub"))
				.getPosition1("{\"lng\":\"120.76\",\"lat\":\"30.74\",\"address\":\"嘉兴市南湖区城南路1号\"}");
		// tv_sure ends the picker with the position that the page reported through its JavaScript
		// interface.
		map.findViewById(R.id.tv_sure).performClick();
		result(form, map);
		getInstrumentation().callActivityOnDestroy(map);
		// Destroying an activity removes it from the app's list of live activities.
		assertFalse(((App) map.getApplication()).activities.contains(map));
		assertEquals("嘉兴市南湖区城南路1号", text(form, R.id.ed_adds));
		// A second trip to the map passes the saved lat and lng, so the picker opens at the chosen
		// point.
		form.findViewById(R.id.im_address).performClick();
		Intent again = started();
		assertEquals("30.74", again.getStringExtra("lat"));
		assertEquals("120.76", again.getStringExtra("lng"));

		assertEquals("请输入授课时间", tap(form, R.id.btn_fabu));
		set(form, R.id.ed_sctime, "每周日下午");
		assertEquals("请至少选择一种上课方式", tap(form, R.id.btn_fabu));
		form.findViewById(R.id.ll_selectpic).performClick();
		Activity covers = Host.next();
		// The covers act as one choice: tapping c3 after c2 unchecks c2.
		covers.findViewById(R.id.im_c2).performClick();
		covers.findViewById(R.id.im_c3).performClick();
		assertEquals(R.drawable.class2_no, image(covers, R.id.im_c2));
		assertEquals(R.drawable.class3_checked, image(covers, R.id.im_c3));
		covers.findViewById(R.id.tv_sure).performClick();
		result(form, covers);
		// The form shows the chosen cover's checked image.
		assertEquals(R.drawable.class3_checked, image(form, R.id.im_pic));
		((CheckBox) form.findViewById(R.id.cb_1)).setChecked(true);
		set(form, R.id.ed_time1, "2");
		set(form, R.id.ed_money1, "90");
		set(form, R.id.ed_count1, "8");
		form.findViewById(R.id.btn_fabu).performClick();
		confirm();
		await(form::isFinishing);
		assertEquals("发布成功", toast());

		// The form's result reaches MainActivity, which reloads on resume and switches to the
		// teacher's releases.
		result(main, form);
		resume(main);
		await(() -> ((RadioButton) main.findViewById(R.id.rb_myrelease)).isChecked()
				&& text(row(list, 0), R.id.tv_cname).equals("初中物理入门"));
		// Four courses: the seed's three plus the new one, listed first.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("初中/物理", text(row(list, 0), R.id.tv_lvelespac));
		assertEquals("嘉兴市南湖区城南路1号", text(row(list, 0), R.id.tv_address));
	}

	@Test
	public void anUnapprovedTeacherIsSentToQualify() {
		// This seed account has not been approved as a teacher.
		Activity main = login("13800000002", PASSWORD);
		courses(main);
		main.findViewById(R.id.ll_release).performClick();
		Activity form = Host.next();
		set(form, R.id.ed_kcname, "小学语文");
		pick(form, R.id.ll_jd, 0);
		pick(form, R.id.ll_zy, 0);
		set(form, R.id.ed_kcinfo, "阅读");
		set(form, R.id.ed_adds, "嘉兴学院");
		((CheckBox) form.findViewById(R.id.cb_2)).setChecked(true);
		set(form, R.id.ed_peoplecount, "5");
		set(form, R.id.ed_time2, "1");
		set(form, R.id.ed_money2, "40");
		set(form, R.id.ed_count2, "6");
		form.findViewById(R.id.btn_fabu).performClick();
		confirm();
		await(form::isFinishing);
		// The server refuses the publish, the form closes, and the app opens the qualification
		// screen.
		assertEquals("抱歉，您还没有认证通过", toast());
		assertEquals(Activity_TeacherApply.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void courseDetailIsEditedOnlyWhileNoStudentEnrolled() {
		final ListView list = courses(login(MOBILE, PASSWORD));
		// Row 2 has two students enrolled, so its detail refuses to edit.
		row(list, 2).findViewById(R.id.tv_look).performClick();
		assertEquals("已有学生报名，无法修改", tap(Host.next(), R.id.tv_edit));

		row(list, 0).findViewById(R.id.tv_look).performClick();
		final Activity info = Host.next();
		// sv_3 becomes visible only once the detail has loaded.
		await(() -> info.findViewById(R.id.sv_3).getVisibility() == View.VISIBLE);
		assertEquals("暑期数学预习班", text(info, R.id.tv_cname));
		assertEquals("初中", text(info, R.id.tv_jd));
		assertEquals("数学", text(info, R.id.tv_zy));
		assertEquals("50", text(info, R.id.tv_price2));
		// Without the one-to-one mode, its block is hidden, and only the second mode's price is
		// shown.
		assertEquals(View.GONE, info.findViewById(R.id.ll_yiduiyi).getVisibility());
		assertEquals(R.drawable.class7_checked, image(info, R.id.im_cpic));

		info.findViewById(R.id.tv_edit).performClick();
		final Activity edit = Host.next();
		// The edit form fills itself from the server, so the test waits until the name arrives.
		await(() -> text(edit, R.id.ed_kcname).length() > 0);
		assertEquals("暑期数学预习班", text(edit, R.id.ed_kcname));
		assertEquals("数学", text(edit, R.id.tv_zy));
		assertTrue(((CheckBox) edit.findViewById(R.id.cb_2)).isChecked());
		assertEquals("10", text(edit, R.id.ed_peoplecount));
		// A new stage clears the subject here too.
		pick(edit, R.id.ll_jd, 2);
		assertEquals("请选择科目类别", tap(edit, R.id.btn_fabu));
		pick(edit, R.id.ll_jd, 1);
		pick(edit, R.id.ll_zy, 1);
		set(edit, R.id.ed_kcname, "暑期数学衔接班");
		set(edit, R.id.ed_money2, "55");
		edit.findViewById(R.id.btn_fabu).performClick();
		confirm();
		await(edit::isFinishing);
		assertEquals("修改成功", toast());
		// Result code 2 tells the detail screen that the edit succeeded. Here the test resumes the
		// detail instead of delivering that result.
		assertEquals(2, shadowOf(edit).getResultCode());
		resume(info);
		await(() -> text(info, R.id.tv_cname).equals("暑期数学衔接班"));
		assertEquals("55", text(info, R.id.tv_price2));
	}

	@Test
	public void studentsOfACourseByModeWithDialing() {
		final ListView list = courses(login(MOBILE, PASSWORD));
		// Position 1 opens the student list of the second course.
		list.performItemClick(row(list, 1), 1, 0);
		final Activity students = Host.next();
		assertEquals("高中数学一对一", text(students, R.id.tv_cname));
		final ListView lv = (ListView) students.findViewById(R.id.lv_studentxx);
		await(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		View row = row(lv, 0);
		assertEquals("王小红", text(row, R.id.tv_sname));
		assertEquals("已上完", text(row, R.id.tv_bz));
		assertEquals("tel:13900000003", dial(row.findViewById(R.id.tv_call)));

		students.findViewById(R.id.rb_duorenban).performClick();
		// The second mode has no students, so the empty view replaces the list and a toast says
		// so.
		await(() -> students.findViewById(R.id.ll_nostu).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals("还没有学生报名", toast());
	}

	@Test
	public void leavingWhileTheCoursesLoadDropsTheirReply() {
		Activity main = login("13800000002", PASSWORD);
		courses(main);
		// Counts the toasts shown so far, so that a late reply would show up as a higher count.
		final int toasts = ShadowToast.shownToastCount();
		// Starts a reload whose reply arrives after the screen is destroyed.
		main.findViewById(R.id.rb_myrelease).performClick();
		getInstrumentation().callActivityOnDestroy(main);
		// Host.until returns false on timeout, so no new toast within 2 s means that the reply was
		// dropped.
		assertFalse(Host.until(() -> ShadowToast.shownToastCount() > toasts, 2000));
	}

	@Test
	public void myTrainingDemandsShowTheirStateOpenAndDial() {
		Activity main = login(MOBILE, PASSWORD);
		final ListView list = courses(main);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the tap only toasts and sends nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.rb_mytrain).performClick();
		assertEquals("无网络连接", toast());
		// Scrolling a page down loads nothing either, so the list stays empty.
		list.scrollListBy(list.getHeight());
		assertEquals(0, list.getAdapter().getCount());
		shadowOf(cm).setActiveNetworkInfo(online);
		main.findViewById(R.id.rb_mytrain).performClick();
		// Once the network is back, the same tap loads the teacher's four demands.
		await(() -> list.getAdapter().getCount() == 4);
		View row = row(list, 0);
		assertEquals("初中-数学", text(row, R.id.tv_cname1));
		assertEquals("周杰", text(row, R.id.tv_sname));
		assertEquals("￥100", text(row, R.id.tv_dj));
		assertEquals("等待中", text(row, R.id.tv_state));
		assertEquals("接单失败", text(row(list, 1), R.id.tv_state));
		assertEquals("接单成功", text(row(list, 2), R.id.tv_state));

		// Tapping a row opens the demand's detail, keyed by its d_id.
		list.performItemClick(row, 0, 0);
		Intent open = started();
		assertEquals(Activity_PeiXunXiangQing.class.getName(), open.getComponent().getClassName());
		assertEquals(12, open.getIntExtra("d_id", 0));
		row.findViewById(R.id.ll_call).performClick();
		confirm();
		assertEquals("tel:13900000006", started().getDataString());
	}
}
