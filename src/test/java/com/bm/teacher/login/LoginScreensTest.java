/*
 * Tests the login, registration, password reset, profile, avatar and qualification-application
 * screens against StubServer, which also records texted codes and serves uploaded pictures.
 * Screens are reached from the logged-out 教师中心 tab, which starts login, or from that tab's rows
 * after login. Helpers fill fields, click, and await either the screen finishing or a given toast.
 * Camera and gallery results are faked by writing a small JPEG where the app expects it and
 * handing the started intent back through receiveResult. reopen pauses ImageLoader, and the After
 * method resumes it after every test.
 */
package com.bm.teacher.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import com.bm.teacher.AppCase;
import com.bm.teacher.MainActivity;
import com.bm.teacher.R;
import com.bm.teacher.gerenzhongxin.Activity_Web;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;
import stubs.server.StubServer;

public class LoginScreensTest extends AppCase {

	/**
	 * A mobile used only by the registration test, which creates its account.
	 */
	private static final String NEW = "13900000009";

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clicks the view and opens the screen that it starts. */
	private static Activity open(Activity a, int id) {
		a.findViewById(id).performClick();
		return Host.next();
	}

	/** A row of the 教师中心 tab. */
	private static Activity row(Activity main, int id) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("教师中心");
		await(() -> main.findViewById(id) != null);
		return open(main, id);
	}

	/** The 教师中心 tab asks a logged-out user to log in. */
	private static Activity loginScreen() {
		((TabHost) Host.start().findViewById(android.R.id.tabhost)).setCurrentTabByTag("教师中心");
		// Host.next gives the login screen that the tab switch started.
		return Host.next();
	}

	private static Activity logIn(Activity login, String mobile, String password) {
		set(login, R.id.ed_name, mobile);
		set(login, R.id.ed_pwd, password);
		login.findViewById(R.id.btn_login).performClick();
		// The screen finishing shows the login succeeded. The screen it starts is returned so
		// callers can tell MainActivity from the profile screen a new teacher gets.
		await(login::isFinishing);
		return Host.next();
	}

	/** Sends the SMS code and enters the code that arrives. */
	private static void code(Activity a, String mobile) {
		set(a, R.id.ed_phone, mobile);
		a.findViewById(R.id.btn_send).performClick();
		// StubServer keeps the last code texted to each mobile, and polling waits for the send
		// request to reach it.
		await(() -> StubServer.lastCode(mobile) != null);
		set(a, R.id.ed_yzm, StubServer.lastCode(mobile));
	}

	/** A small real picture, as the camera or gallery app leaves it. */
	private static File photo(File f) throws Exception {
		// mkdirs creates the folder the app chose if it does not exist yet; the 40 by 30 JPEG is a
		// real, decodable picture.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Taps the view, then the popup's button; gives the intent that the button starts. */
	private static Intent popup(Activity a, int view, int button) {
		a.findViewById(view).performClick();
		// The buttons live in the latest PopupWindow's content view. The intent the button starts
		// is only read back and never run.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Takes a picture with the camera app, which writes it to the file it is given. */
	private static File camera(Activity a, int view) throws Exception {
		Intent take = popup(a, view, R.id.btn_tack_photos);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// A capture app writes to the EXTRA_OUTPUT file and returns RESULT_OK with no data, so the
		// test writes the JPEG to that path first.
		File shot = photo(new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(take, Activity.RESULT_OK, null);
		return shot;
	}

	private static void awaitLoaded() {
		// The latest dialog is the screen's loading dialog, which hides when the load ends.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the application again, its picture loads held so that the pictures they load stay readable. */
	private static Activity reopen(Activity main) {
		// Pausing ImageLoader keeps each view's loading URI registered, so picture() can tell
		// which server picture each view was given.
		ImageLoader.getInstance().pause();
		Activity again = open(main, R.id.ll_zzsq);
		awaitLoaded();
		return again;
	}

	@After
	public void resumePictures() {
		ImageLoader.getInstance().resume();
	}

	/** The server picture that the screen is loading into the view. */
	private static String picture(Activity a, int id) {
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) a.findViewById(id));
	}

	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Saves the profile ("确定" is the negative button); gives the screen that the app opens after it. */
	private static Activity save(Activity info) {
		info.findViewById(R.id.btn_ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The screen finishing shows the save completed before the next screen is taken.
		await(info::isFinishing);
		return Host.next();
	}

	/** Clicks the button; waits until the screen finishes or shows the message. */
	private static void confirm(Activity a, int button, String message) {
		a.findViewById(button).performClick();
		// This passes on either outcome, and callers then assert which one happened. An empty
		// message means only finishing is expected, and a refusal is checked by isFinishing
		// staying false.
		await(() -> a.isFinishing() || message.equals(toast()));
	}

	@Test
	public void loginRefusesBadInputThenStoresTheTeacher() {
		Activity login = loginScreen();
		assertTrue(login instanceof Activity_Login);
		// Each case is mobile, password and expected toast: empty mobile, a ten-digit mobile, a
		// five-character password and a wrong password; none may finish the screen.
		String[][] cases = { { "", PASSWORD, "手机号码不能为空" }, { "1380000000", PASSWORD, "请输入正确的手机格式" },
				{ MOBILE, "12345", "密码不得少于6位" }, { MOBILE, "654321", "手机号或密码错误" } };
		for (String[] c : cases) {
			set(login, R.id.ed_name, c[0]);
			set(login, R.id.ed_pwd, c[1]);
			confirm(login, R.id.btn_login, c[2]);
			assertFalse(login.isFinishing());
		}
		assertTrue(logIn(login, MOBILE, PASSWORD) instanceof MainActivity);
		assertEquals(MOBILE, TeacherInfoManager.getT_mobile(app()));
		assertTrue(LoginMsgManager.ifLogin(app()));
	}

	@Test
	public void registerWithTheTextedCodeThenLogIn() {
		Activity reg = open(loginScreen(), R.id.tv_register);
		code(reg, NEW);
		String code = text(reg, R.id.ed_yzm);
		set(reg, R.id.ed_pwd, "abc12345");
		set(reg, R.id.ed_repwd, "abc12345");
		set(reg, R.id.ed_yqm, MOBILE);
		// First the unticked agreement box is refused. Then a wrong code, 1111 or 0000 whichever
		// differs from the real one, is refused. The real code finishes the screen.
		confirm(reg, R.id.btn_register, "请先阅读并同意《云帆教育服务协议》");
		((CheckBox) reg.findViewById(R.id.cb)).setChecked(true);
		set(reg, R.id.ed_yzm, code.equals("0000") ? "1111" : "0000");
		confirm(reg, R.id.btn_register, "验证码错误");
		set(reg, R.id.ed_yzm, code);
		confirm(reg, R.id.btn_register, "");
		// The screen after registration prefills the new mobile on login. A first login goes to
		// the profile screen, and the stored user JSON keeps the inviting mobile as t_share.
		Activity login = open(Host.next(), R.id.btn_login);
		assertEquals(NEW, text(login, R.id.ed_name));
		assertTrue(logIn(login, NEW, "abc12345") instanceof Activity_addTeacherInfo);
		assertTrue(app().getSharedPreferences("user", 0).getString("data", "").contains("\"t_share\":\"" + MOBILE + "\""));
	}

	@Test
	public void registerRefusesATakenMobileAndShowsTheTerms() {
		Activity reg = open(loginScreen(), R.id.tv_register);
		code(reg, MOBILE);
		set(reg, R.id.ed_pwd, PASSWORD);
		set(reg, R.id.ed_repwd, PASSWORD);
		((CheckBox) reg.findViewById(R.id.cb)).setChecked(true);
		confirm(reg, R.id.btn_register, "该手机号已注册");
		assertFalse(reg.isFinishing());
		Activity web = open(reg, R.id.tv_clause);
		assertTrue(web instanceof Activity_Web);
		// The terms link opens the web screen with n_id 8.
		assertEquals(8, web.getIntent().getIntExtra("n_id", 0));
	}

	@Test
	public void forgottenPasswordIsSetByTextedCode() {
		Activity forget = open(loginScreen(), R.id.tv_forget_pwd);
		code(forget, MOBILE);
		set(forget, R.id.ed_pwd, "654321");
		set(forget, R.id.ed_sure, "654321");
		// The reset finishes with 设置成功 and a done screen whose login button leads to a login with
		// the new password.
		confirm(forget, R.id.btn_sure, "");
		assertEquals("设置成功", toast());
		Activity done = Host.next();
		assertTrue(done instanceof Activity_Get_Pwd);
		assertTrue(logIn(open(done, R.id.btn_login), MOBILE, "654321") instanceof MainActivity);
	}

	@Test
	public void newTeacherFillsTheProfileAndSeesItAgain() {
		Activity info = login("13800000003", PASSWORD);
		// A new teacher's profile screen opens with the back button gone.
		assertEquals(View.GONE, info.findViewById(R.id.im_back).getVisibility());
		set(info, R.id.ed_tname, "赵敏");
		((CompoundButton) info.findViewById(R.id.rb_woman)).setChecked(true);
		set(info, R.id.ed_tcode, "330402199205070022");
		info.findViewById(R.id.ed_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 4 is the fifth month and the field shows 05.
		date.updateDate(1992, 4, 7);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		await(() -> text(info, R.id.ed_date).equals("1992年05月07日"));
		info.findViewById(R.id.ll_edu).performClick();
		// Item 1 of the education list reappears as 本科.
		pick(1);
		info.findViewById(R.id.ll_city).performClick();
		// The city picker's answer is faked with result code 1 and a city_name extra.
		shadowOf(info).receiveResult(shadowOf(app()).getNextStartedActivity(), 1, new Intent().putExtra("city_name", "杭州"));
		set(info, R.id.ed_adds, "杭州市西湖区文三路2号");
		Activity again = row(save(info), R.id.lyJbzl);
		assertEquals("赵敏", text(again, R.id.ed_tname));
		assertTrue(((CompoundButton) again.findViewById(R.id.rb_woman)).isChecked());
		assertEquals("330402199205070022", text(again, R.id.ed_tcode));
		assertEquals("1992年05月07日", text(again, R.id.ed_date));
		assertEquals("本科", text(again, R.id.tv_edu));
		assertEquals("杭州", text(again, R.id.tv_city));
		assertEquals("杭州市西湖区文三路2号", text(again, R.id.ed_adds));
	}

	@Test
	public void avatarIsCroppedUploadedAndServed() throws Exception {
		Activity info = row(login(MOBILE, PASSWORD), R.id.lyJbzl);
		String old = TeacherInfoManager.getT_icon(app());
		File shot = camera(info, R.id.btn_upicon);
		// After the photo, the app starts a crop intent, whose result carries a 300 by 300 bitmap
		// under data.
		Intent crop = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		// Once 更新成功 shows, the stored icon name has changed, and PicURL plus that name serves
		// exactly the camera file's bytes.
		await(() -> "更新成功".equals(toast()));
		String icon = TeacherInfoManager.getT_icon(app());
		assertNotEquals(old, icon);
		try (InputStream in = new URL(URLManager.PicURL + icon).openStream()) {
			assertArrayEquals(Files.readAllBytes(shot.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void newTeacherAppliesAndSeesTheApplicationPending() throws Exception {
		Activity info = login("13800000003", PASSWORD);
		set(info, R.id.ed_tname, "赵敏");
		Activity main = save(info);
		Activity apply = row(main, R.id.ll_zzsq);
		awaitLoaded();
		apply.findViewById(R.id.ll_type).performClick();
		pick(0);
		set(apply, R.id.ed_name, "赵敏");
		set(apply, R.id.ed_phone, "13800000003");
		set(apply, R.id.ed_address, "嘉兴市秀洲区");
		confirm(apply, R.id.btn_ok, "请添加证件正面照");
		camera(apply, R.id.im_1);
		// Deleting the pictures in DCIM/Camera after the first shot makes the upload fail, and the
		// loading dialog must then be closed.
		for (File f : new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()) {
			f.delete();
		}
		confirm(apply, R.id.btn_ok, "上传失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		camera(apply, R.id.im_1);
		camera(apply, R.id.im_2);
		// With both pictures taken again, the submit succeeds, and reopening shows the pending
		// state with two uploaded bmpic_ pictures.
		confirm(apply, R.id.btn_ok, "");
		assertEquals("上传成功", toast());
		Activity again = reopen(main);
		assertEquals("申请中,修改上传", text(again, R.id.btn_ok));
		assertEquals("个人教师", text(again, R.id.tv_apply));
		assertEquals("嘉兴市秀洲区", text(again, R.id.ed_address));
		assertTrue(picture(again, R.id.im_1).contains("bmpic_"));
		assertTrue(picture(again, R.id.im_2).contains("bmpic_"));
	}

	@Test
	public void pendingApplicationIsChangedAndSentAgain() throws Exception {
		Activity main = login("13800000002", PASSWORD);
		Activity apply = row(main, R.id.ll_zzsq);
		awaitLoaded();
		assertEquals("申请中,修改上传", text(apply, R.id.btn_ok));
		assertEquals("李强", text(apply, R.id.ed_name));
		apply.findViewById(R.id.ll_type).performClick();
		pick(2);
		// The gallery pick is faked by inserting a MediaStore row, writing a JPEG at the DATA path
		// it reports, and returning its uri.
		Intent gallery = popup(apply, R.id.im_1, R.id.btn_select_photos);
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
		Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		try (Cursor media = app().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			media.moveToFirst();
			photo(new File(media.getString(0)));
		}
		shadowOf(apply).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		set(apply, R.id.ed_address, "嘉兴学院南区");
		confirm(apply, R.id.btn_ok, "");
		assertEquals("更新陈功", toast());
		Activity again = reopen(main);
		assertEquals("培训机构", text(again, R.id.tv_apply));
		assertEquals("嘉兴学院南区", text(again, R.id.ed_address));
		assertTrue(picture(again, R.id.im_1).contains("bmpic_"));
		// Only im_1 was replaced, so im_2 keeps the picture already on the server. A second save
		// with only the address changed also succeeds.
		assertTrue(picture(again, R.id.im_2).contains("/upload/qual2b.png"));
		set(again, R.id.ed_address, "嘉兴学院北区");
		confirm(again, R.id.btn_ok, "");
		assertEquals("更新陈功", toast());
	}

	@Test
	public void approvedApplicationIsReadOnly() {
		Activity apply = row(login(MOBILE, PASSWORD), R.id.ll_zzsq);
		awaitLoaded();
		assertEquals("申请成功,您可以开课接课了", text(apply, R.id.btn_ok));
		assertEquals("王芳", text(apply, R.id.ed_name));
		// An approved application shows a fixed message with the fields disabled and the button
		// not clickable.
		assertFalse(apply.findViewById(R.id.ed_name).isEnabled());
		assertFalse(apply.findViewById(R.id.btn_ok).isClickable());
	}
}
