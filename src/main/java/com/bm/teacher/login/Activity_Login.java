/*
 * Login screen that checks the phone number and password locally and posts an encrypted payload to
 * the login URL through the shared Volley queue. The payload holds the trimmed phone, the MD5 of
 * the password and the current location. On success the returned data string is stored in the
 * "user" preferences and the phone is recorded through LoginMsgManager. The user is then sent to
 * MainActivity if the data carries a non-empty t_name, otherwise to Activity_addTeacherInfo. Each
 * time the screen resumes, the stored phone is prefilled and the login record is deleted.
 */
package com.bm.teacher.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.bm.teacher.MainActivity;
import com.bm.teacher.R;
import com.bm.teacher.lbs.LBSManager;
import com.bm.teacher.netUitil.MD5Manager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.uitil.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class Activity_Login extends Activity implements View.OnClickListener {
	private ImageView im_back, im_clear;
	private EditText ed_name, ed_pwd;
	private TextView tv_register, tv_forget_pwd;
	private Button btn_login;
	/**
	 * Tag for logging the parsed server result and Volley errors.
	 */
	private static final String TAG = Activity_Login.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		App app = (App) getApplication();
		app.activities.add(this);
		setContentView(R.layout.activity_login);
		findViews();
		listeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// init runs here rather than in onCreate, so the prefill and deleteLogin happen on every
		// return to this screen, not only on first creation.
		init();

	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		im_clear = (ImageView) findViewById(R.id.im_clear);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		// The clear icon starts hidden; the TextWatcher below shows it only while the password
		// field has text.
		im_clear.setVisibility(View.GONE);
	}

	void init() {
		String phone = LoginMsgManager.getUser_phone(getApplicationContext());
		if (phone != null) {
			ed_name.setText(phone);
		}
		// The phone is read before deleteLogin runs, so the prefill uses the stored value as it
		// was before that call.
		LoginMsgManager.deleteLogin(getApplicationContext());
	}

	void listeners() {
		im_back.setOnClickListener(this);
		im_clear.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		ed_pwd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uses the new text length, so deleting the last character hides the icon again.
				if (s.length() > 0) {
					im_clear.setVisibility(View.VISIBLE);
				} else {
					im_clear.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:// 返回键
			Intent intent_back = new Intent(this, MainActivity.class);
			startActivity(intent_back);
			// Same steps as the hardware back key in onKeyDown: go to MainActivity and set the
			// shared StringUtil.fragment to 1 before finishing.
			StringUtil.fragment = 1;
			finish();
			break;
		case R.id.im_clear:// 清空文本框
			ed_pwd.setText("");
			break;
		case R.id.btn_login:// 登录按钮
			// The first failing check shows its toast and stops the chain, in this order: empty
			// phone, length not 11, isMobile, password length 6–16, network. For example, a
			// 10-digit phone fails the length check and isMobile is never called. Password length
			// is counted untrimmed, so spaces count toward the limits.
			if (ed_name.getText().toString().trim().length() == 0) {
				new MyToast(getApplicationContext(), "手机号码不能为空");
			} else if (ed_name.getText().toString().trim().length() != 11) {
				new MyToast(getApplicationContext(), "请输入正确的手机格式");
			} else if (!StringUtil.isMobile(ed_name.getText().toString().trim())) {
				new MyToast(getApplicationContext(), "请输入正确的手机格式");
			} else if (ed_pwd.getText().toString().length() < 6) {
				new MyToast(getApplicationContext(), "密码不得少于6位");
			} else if (ed_pwd.getText().toString().length() > 16) {
				new MyToast(getApplicationContext(), "密码不得多于16位");
			} else if (!NetWorkStatus
					.isNetworkAvailable(getApplicationContext())) {
				new MyToast(getApplicationContext(), "无网络连接");
			} else {

				// Touches outside cannot dismiss the dialog; each response branch and the error
				// listener cancel it themselves.
				final LoadDialog dialog = new LoadDialog(this,
						R.style.FullHeightDialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());

				StringRequest stringRequest = new StringRequest(
						Request.Method.POST, URLManager.LoginURL,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								ResultManager result = new ResultManager(response);
								Log.i(TAG, result.toString());

								// The flag from ResultManager selects the branch: 1 is success, -1
								// is a connection failure and 0 is a rejected login whose server
								// message is shown.
								if (result.getFlag() == 1) {// 请求成功

									if (dialog.isShowing()) {
										dialog.cancel();
									}
									SharedPreferences settings = Activity_Login.this
											.getSharedPreferences(
													"user",
													Context.MODE_PRIVATE);
									// The raw data string is saved under key "data" before it is
									// parsed; commit writes synchronously.
									settings.edit().putString("data",
											result.getData()).commit();

									Intent intent = null;
									Map<String, String> map_data = new HashMap<String, String>();
									Gson gson = new Gson();
									// The data is read as a flat map of string keys to string
									// values, so only t_id and t_name are looked up from it.
									map_data = gson.fromJson(
											result.getData(),
											new TypeToken<HashMap<String, String>>() {
											}.getType());
									Integer t_id = null;
									if (map_data.get("t_id") != null) {
										t_id = Integer.parseInt(map_data
												.get("t_id"));
									}

									// Records the untrimmed phone text with value 1; registration
									// records the phone with value 0.
									LoginMsgManager.insertLoginMsg(
											getApplicationContext(),
											ed_name.getText().toString(), 1);
									// A missing or empty t_name sends the user to
									// Activity_addTeacherInfo with extra "type" set to 1 instead
									// of MainActivity; both paths finish this screen.
									if (map_data.get("t_name") != null
											&& map_data.get("t_name").length() != 0) {
										intent = new Intent(
												Activity_Login.this,
												MainActivity.class);
										startActivity(intent);
										finish();
									} else {
										intent = new Intent(
												Activity_Login.this,
												Activity_addTeacherInfo.class);
										intent.putExtra("type", 1);
										startActivity(intent);
										finish();
									}

								} else if (result.getFlag() == -1) {// 链接失败
									if (dialog.isShowing()) {
										dialog.cancel();
									}
									new MyToast(getApplicationContext(),
											"网络错误");
								} else if (result.getFlag() == 0) {// 登录失败
									if (dialog.isShowing()) {
										dialog.cancel();
									}
									new MyToast(getApplicationContext(), result
											.getMsg());
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Reached on Volley transport failures such as a timeout, as
								// opposed to flag -1, which comes inside a response body.
								Log.i(TAG, error.toString());
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								new MyToast(getApplicationContext(), "网络未响应");
							}
						}) {
					// Volley calls getParams when building the request body, so getPostData reads
					// the fields at send time and the body is a single form field named "data".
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
			break;
		case R.id.tv_register:// 注册
			Intent intent_register = new Intent(this, Activity_Register.class);
			startActivity(intent_register);
			finish();
			break;
		case R.id.tv_forget_pwd:// 忘记密码
			Intent intent_forget_pwd = new Intent(this,
					Activity_ForgetPwd.class);
			startActivity(intent_forget_pwd);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Builds the login body: the MD5 of the untrimmed password, the trimmed phone, and latitude
	 * and longitude from two separate LBSManager instances. If encryption throws, the stack trace
	 * is printed and the string is returned as built.
	 */
	String getPostData() {
		String t_mobile;
		String t_password;
		String t_x, t_y;

		t_password = ed_pwd.getText().toString();
		t_password = MD5Manager.getMd5Code(t_password);
		t_mobile = ed_name.getText().toString().trim();
		LBSManager lbs = new LBSManager(getApplicationContext());
		t_x = lbs.getLat();
		t_y = new LBSManager(getApplicationContext()).getLong();

		// Keys are unquoted and values quoted, with t_x as latitude and t_y as longitude. For
		// example, phone 13800138000, lat "30.5" and long "114.3" give
		// {t_mobile:"13800138000",t_x:"30.5",t_y:"114.3",t_password:"<md5>"}.
		String data = "{t_mobile:" + "\"" + t_mobile + "\"" + ",t_x:" + "\""
				+ t_x + "\"" + ",t_y:" + "\"" + t_y + "\"" + ",t_password:"
				+ "\"" + t_password + "\"" + "}";
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent_back = new Intent(this, MainActivity.class);
			startActivity(intent_back);
			StringUtil.fragment = 1;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Constructing one immediately shows a short toast made by makeText; the MyToast instance
	 * itself is never shown.
	 */
	class MyToast extends Toast {

		public MyToast(Context context, String text) {
			super(context);
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			toast.show();

		}
	}

}
