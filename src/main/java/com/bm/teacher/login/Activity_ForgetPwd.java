/*
 * Runs the forgotten-password screen. btn_send makes a four-digit code, sends the mobile and the
 * code in a GET on a background thread, and blocks further sends for 30 seconds through the
 * volatile flag. btn_sure checks the phone number, the typed code against the generated one, that
 * the number matches the one the code went to, and the password rules. UpdataMiMa then posts the
 * MD5 of the password with the mobile, encrypted, as "data", and on success opens
 * Activity_Get_Pwd.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.R;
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

public class Activity_ForgetPwd extends Activity implements View.OnClickListener {
	private TextView tv_to_login;
	private Button btn_send;// 发送短信验证码
	private String t_mobile1; // 发送验证码的手机号
	private String t_mobile; // 要修改的手机号
	/**
	 * Null until the first send, so the confirm path rejects any code typed before then.
	 */
	private String checkCode;
	private Button btn_sure;
	private ImageView im_back;
	private EditText ed_phone;
	private EditText ed_yzm;// 信息验证码
	private EditText ed_pwd;// 登录密码
	private EditText ed_sure;// 确认密码
	private String t_password;
	/**
	 * A value of 1 allows a send and 0 blocks it. It is set to 0 on the UI thread and back to 1 by
	 * a timer thread, so volatile is needed for the UI thread to see that reset.
	 */
	private volatile int flag = 1; // 控制按钮操作频率

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) this.getApplication();
		app.activities.add(this);
		this.getActionBar().hide();
		this.setContentView(R.layout.activity_forget_pwd);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) this.findViewById(R.id.im_back);
		ed_phone = (EditText) this.findViewById(R.id.ed_phone);
		ed_yzm = (EditText) this.findViewById(R.id.ed_yzm);
		ed_pwd = (EditText) this.findViewById(R.id.ed_pwd);
		ed_sure = (EditText) this.findViewById(R.id.ed_sure);
		tv_to_login = (TextView) this.findViewById(R.id.tv_to_login);
		btn_send = (Button) this.findViewById(R.id.btn_send);
		btn_sure = (Button) this.findViewById(R.id.btn_sure);
	}

	void init() {

	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		tv_to_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			// 返回登录
			startActivity(new Intent(this, Activity_Login.class));
			finish();
			break;

		case R.id.btn_send:
			if (flag==0) {
				MyToast("您的操作频率过快");
			}else {
				// Sending only requires a non-empty number. The 11-character and
				// StringUtil.isMobile checks are made on confirm.
				if (ed_phone.getText().toString().trim().length() == 0) {
					MyToast("请输入手机号");
				} else {
					t_mobile1 = ed_phone.getText().toString().trim();
					checkCode = getCheckCode();// 获取验证码

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Both values are URL-encoded so that they can be placed in the
								// query string.
								String encodedMobile = URLEncoder.encode(t_mobile1, "UTF-8");
								String encodedCode = URLEncoder.encode(checkCode, "UTF-8");
								String url = "http://sms.example/sms/code.php?mobile=" + encodedMobile + "&code=" + encodedCode;
								HttpClient httpclient = new DefaultHttpClient();
								HttpGet httpget = new HttpGet(url);
								// The response is ignored, and any failure is only printed. The
								// user gets no error and the code is still stored.
								httpclient.execute(httpget);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
					
					// The 30-second block starts as soon as the send thread is started, whether or
					// not the send succeeds.
					flag=0;
					new Thread(new Runnable() {				
						@Override
						public void run(){
							try {
								Thread.sleep(30000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							flag=1;
						}
					}).start();
					
					
					MyToast("请稍后");
				}
			}
			break;
		case R.id.btn_sure:
			// 确认操作
			if (ed_phone.getText().toString().trim().length() < 1) {
				MyToast("请输入手机号");
			} else if (ed_phone.getText().toString().trim().length() != 11) {
				Toast.makeText(getApplicationContext(), "请输入正确的手机格式", Toast.LENGTH_SHORT).show();
			} else if (!StringUtil.isMobile(ed_phone.getText().toString().trim())) {
				MyToast("请输入正确的手机格式");
			} else {
				t_mobile = ed_phone.getText().toString().trim();
				if (ed_yzm.getText().toString().trim().length() < 1) {
					MyToast("请输入验证码");
				} else if (checkCode != null && checkCode.equals(ed_yzm.getText().toString())) {
					// The number must match the one the code was sent to, so editing the phone
					// field after sending is rejected here.
					if (t_mobile.equals(t_mobile1)) {
						if (ed_pwd.getText().toString().trim().length() < 1) {
							MyToast("请输入密码");
						} else if (ed_pwd.getText().toString().trim().length() < 6 || ed_pwd.getText().toString().trim().length() > 16) {
							MyToast("密码为6-16位字母或数字");
						} else {
							if (ed_sure.getText().toString().trim().length() < 1) {
								MyToast("请再次输入密码");
							} else if (TextUtils.equals(ed_sure.getText().toString().trim(), ed_pwd.getText().toString().trim())) {
								UpdataMiMa();
							} else {
								MyToast("两次输入的密码不正确");
							}
						}
					} else {
						MyToast("验证手机号与需要申请的忘记密码的手机号不相符");
					}
				} else {
					MyToast("验证码错误");
				}
			}
			break;
		case R.id.tv_to_login:
			startActivity(new Intent(this, Activity_Login.class));
			finish();
			break;
		}
	}

	void UpdataMiMa() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
			return;// 判断网络是否通畅
		}
		LoadDialog dialog=new LoadDialog(Activity_ForgetPwd.this, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		RequestQueue requestQueue = App.getRequestQueue(this);// 创建Volly请求队列

		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, URLManager.ForgetMyPassWord, new Response.Listener<String>() {
			public void onResponse(String response) {
				ResultManager manager = new ResultManager(response);
				Log.i("test", manager.toString());

				// Uses the same flag convention as the other requests. Any flag outside 1, -1 and
				// 0 leaves the dialog open.
				if (manager.getFlag() == 1) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					MyToast("设置成功");
					// On success the result screen replaces this one.
					startActivity(new Intent(Activity_ForgetPwd.this, Activity_Get_Pwd.class));
					finish();
				} else if (manager.getFlag() == -1) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(Activity_ForgetPwd.this, "网络错误", Toast.LENGTH_SHORT).show();
				} else if (manager.getFlag() == 0) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(Activity_ForgetPwd.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(Activity_ForgetPwd.this, "网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the request body, so the fields are read
				// at send time and not when the button is pressed.
				params.put("data", getPostData());
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Builds a JSON-like string with unquoted keys, shaped like {t_password:"<md5>",t_mobile:"<11
	 * digits>"}. If encryption throws, the unencrypted string is returned.
	 */
	String getPostData() {
		t_password = ed_pwd.getText().toString().trim();
		t_password = MD5Manager.getMd5Code(t_password);//MD5
		t_mobile = ed_phone.getText().toString().trim();
		String data = "{t_password:\"" + t_password + "\"," + "t_mobile:\"" + t_mobile + "\"}";
		try {
			data = EncryPtionManager.encry(data);// 加密
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Draws four independent digits from 0 to 9 and keeps any leading zeros as text, so 0, 7, 3, 9
	 * gives "0739". The initial value is returned only if generation throws.
	 */
	private String getCheckCode() {
		String result = "4538";
		try {
			SecureRandom random = new SecureRandom();
			int digit1 = random.nextInt(10);
			int digit2 = random.nextInt(10);
			int digit3 = random.nextInt(10);
			int digit4 = random.nextInt(10);
			result = digit1 + "" + digit2 + "" + digit3 + "" + digit4;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	void MyToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		// The toast is centred on the screen and not shown at the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
