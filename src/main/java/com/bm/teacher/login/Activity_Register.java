/*
 * Registration screen that works in two steps sharing fields. Sending a code creates a random
 * four-digit string, remembers it along with the phone it was sent to, requests an SMS over HTTP
 * GET on a background thread, and blocks resending for 30 seconds through the volatile flag.
 * Registering checks the agreement box, the phone, the typed code, that the phone still matches
 * the one the code went to, the passwords and an optional invite code. It then posts an encrypted
 * payload to RegisterURL. On success it opens Activity_Register_Ok and records the phone through
 * LoginMsgManager.
 */
package com.bm.teacher.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.gerenzhongxin.Activity_Web;
import com.bm.teacher.lbs.LBSManager;
import com.bm.teacher.netUitil.MD5Manager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.uitil.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Activity_Register extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private EditText ed_phone, ed_yzm, ed_pwd, ed_repwd, ed_yqm;
	private TextView tv_to_login, tv_clause;
	private Button btn_send, btn_register;
	private CheckBox cb;

	/**
	 * Tag for logging the parsed registration result.
	 */
	public static final String TAG = Activity_Register.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_register);
		findViews();
		init();
		listeners();

	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_yzm = (EditText) findViewById(R.id.ed_yzm);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_repwd = (EditText) findViewById(R.id.ed_repwd);
		ed_yqm = (EditText) findViewById(R.id.ed_yqm);
		cb = (CheckBox) findViewById(R.id.cb);
		tv_to_login = (TextView) findViewById(R.id.tv_to_login);
		tv_clause = (TextView) findViewById(R.id.tv_clause);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_register = (Button) findViewById(R.id.btn_register);
	}

	void init() {

	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		tv_to_login.setOnClickListener(this);
		tv_clause.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.im_back:// 返回键
			Intent intent_back = new Intent(this, Activity_Login.class);
			startActivity(intent_back);
			finish();
			break;
		case R.id.btn_send:// 发送验证码
			// flag is 0 during the 30 seconds after a send. It is checked before the phone, so an
			// early tap shows the rate message even with an empty field.
			if (flag == 0) {
				MyToast("您的操作频率过快");
			} else if (ed_phone.getText().toString().trim().length() == 0) {
				MyToast("请输入手机号");
			} else if (ed_phone.getText().toString().trim().length() != 11) {
				MyToast("请输入正确的手机格式");
			} else if (!StringUtil.isMobile(ed_phone.getText().toString().trim())) {
				MyToast("请输入正确的手机格式");
			} else {
				// The phone and code are captured on the UI thread before the thread starts;
				// registration later compares against both. Each new send replaces them, so an
				// earlier code stops matching.
				t_mobile1 = ed_phone.getText().toString().trim();
				checkCode = getCheckCode();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Both values are URL-encoded into the query string. The response is
						// ignored and failures are only printed, so the user sees the same outcome
						// either way.
						try {
							// 组装编码数据
							String Mobile = URLEncoder.encode(t_mobile1,
									"UTF-8");
							String vcode = URLEncoder.encode(checkCode, "UTF-8");
							String url = "http://sms.example/sms/code.php?mobile="
									+ Mobile + "&code=" + vcode;
							HttpClient client = new DefaultHttpClient();
							HttpGet get = new HttpGet(url);
							client.execute(get);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
				// 30 秒内禁止再次发送
				flag = 0;
				// This timer thread sleeps 30000 ms and then sets flag back to 1. flag is
				// volatile, so the UI thread sees that write. An interrupt ends the sleep early
				// and the reset happens at once.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(30 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						flag = 1;
					}
				}).start();
				// Shown immediately, before the SMS request has completed.
				MyToast("请稍后");
			}
			break;
		case R.id.tv_to_login:// 返回登录
			Intent intent_to_login = new Intent(this, Activity_Login.class);
			startActivity(intent_to_login);
			finish();
			break;

		case R.id.btn_register:// 注册
			// The agreement checkbox is checked before any field, so an unchecked box hides every
			// other message.
			if (!cb.isChecked()) {
				MyToast("请先阅读并同意《云帆教育服务协议》");
			} else if (ed_phone.getText().toString().trim().length() == 0) {
				MyToast("请输入手机号");
			} else if (ed_phone.getText().toString().trim().length() != 11) {
				MyToast("请输入正确的手机格式");
			} else if (!StringUtil.isMobile(ed_phone.getText().toString().trim())) {
				MyToast("请输入正确的手机格式");
			} else {
				t_mobile = ed_phone.getText().toString().trim();
				if (ed_yzm.getText().toString().length() == 0) {
					MyToast("请输入验证码");
				} else if (checkCode == null
						|| !checkCode.equals(ed_yzm.getText().toString())) {
					MyToast("验证码错误");
				} else if (!t_mobile.equals(t_mobile1)) {
					MyToast("验证手机号与注册手机号不一致，请确认");
				} else if (ed_pwd.getText().toString().length() < 6) {
					MyToast("密码不得少于6位");
				} else if (ed_pwd.getText().toString().length() > 16) {
					MyToast("密码不得多于16位");
				} else if (ed_repwd.getText().toString().length() < 1) {
					MyToast("请确认密码");
				} else if (!TextUtils.equals(ed_pwd.getText().toString().trim(),
						ed_repwd.getText().toString().trim())) {
					MyToast("两次密码输入不正确");
				} else if (ed_yqm.getText().toString().trim().length() > 0
						&& ed_yqm.getText().toString().trim().length() != 11) {
					MyToast("请输入正确的邀请码，为11位手机号");
				} else if (!NetWorkStatus
						.isNetworkAvailable(getApplicationContext())) {
					MyToast("无网络连接");
				} else {
					final LoadDialog dialog = new LoadDialog(this,
							R.style.FullHeightDialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

					RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());

					StringRequest stringRequest = new StringRequest(Request.Method.POST,
							URLManager.RegisterURL,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									ResultManager result = new ResultManager(
											response);
									Log.i(TAG, result.toString());

									// On success the Ok screen starts, the phone is recorded with
									// value 0 (login uses 1), and this screen finishes, so back
									// from the Ok screen does not return here.
									if (result.getFlag() == 1) {
										if (dialog.isShowing()) {
											dialog.cancel();
										}
										Intent intent_register_ok = new Intent(
												Activity_Register.this,
												Activity_Register_Ok.class);
										startActivity(intent_register_ok);
										LoginMsgManager
												.insertLoginMsg(
														getApplicationContext(),
														ed_phone.getText()
																.toString(), 0);
										finish();
									} else if (result.getFlag() == -1) {
										if (dialog.isShowing()) {
											dialog.cancel();
										}
										MyToast("网络错误");
									} else if (result.getFlag() == 0) {
										if (dialog.isShowing()) {
											dialog.cancel();
										}
										MyToast(result.getMsg());
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if (dialog.isShowing()) {
										dialog.cancel();
									}
									// Volley transport failure, such as a timeout, separate from
									// flag -1 inside a response body.
									MyToast("网络长时间未反映,请检查网络");
								}
							}) {
						// Volley calls this when building the body, so getPostData runs at send
						// time and the body is the form field "data".
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							map.put("data", getPostData());
							return map;
						}
					};
					requestQueue.add(stringRequest);
				}
			}
			break;
		case R.id.tv_clause:
			Intent intent_clause = new Intent(this, Activity_Web.class)
					.putExtra("title", "云帆教育服务条款").putExtra("n_id", 8);
			startActivity(intent_clause);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Also reassigns t_mobile from the field. t_share is the trimmed invite code, which is an
	 * empty string when none was entered.
	 */
	String getPostData() {
		String t_password;
		String t_share;
		String t_x, t_y;

		t_password = ed_pwd.getText().toString();
		t_password = MD5Manager.getMd5Code(t_password);
		t_mobile = ed_phone.getText().toString().trim();
		t_share = ed_yqm.getText().toString().trim();

		LBSManager lbs = new LBSManager(getApplicationContext());
		t_x = lbs.getLat();
		t_y = new LBSManager(getApplicationContext()).getLong();

		// For example, with no invite code the payload ends with t_share:"". The key order is
		// t_mobile, t_password, t_x (latitude), t_y (longitude), t_share.
		String data = "{t_mobile:" + "\"" + t_mobile + "\"" + ",t_password:"
				+ "\"" + t_password + "\"" + ",t_x:" + "\"" + t_x + "\"" + ","
				+ "t_y:" + "\"" + t_y + "\"" + "," + "t_share:" + "\"" + t_share
				+ "\"" + "}";
		try {
			data = EncryPtionManager.encry(data);
			Log.i("加密后     ", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Short toast centred on screen, used for every message on this screen.
	 */
	void MyToast(String info) {
		Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Phone at the moment of registering, set in onClick and again in getPostData.
	 */
	String t_mobile = null;
	/**
	 * Phone the last code was sent to; it stays null until the first send.
	 */
	String t_mobile1;
	private String checkCode;
	/**
	 * 1 while sending is allowed, 0 during the cooldown. It is written by the timer thread, hence
	 * volatile.
	 */
	private volatile int flag = 1;

	/**
	 * Draws four independent digits from 0 to 9 with SecureRandom. The preset value is returned
	 * only if generation throws.
	 */
	private String getCheckCode() {
		String code = "4538";
		try {
			SecureRandom random = new SecureRandom();
			int digit1 = random.nextInt(10);
			int digit2 = random.nextInt(10);
			int digit3 = random.nextInt(10);
			int digit4 = random.nextInt(10);
			// Concatenating with "" keeps the result as text, so leading zeros survive and the
			// digits are not summed. For example, 0, 7, 3, 9 gives "0739", whereas digit1 + digit2
			// alone would add the integers.
			code = digit1 + "" + digit2 + "" + digit3 + "" + digit4;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

}
