/*
 * Collects a withdrawal request from the teacher and, if the entered login password checks out,
 * posts it to the server. The request holds an amount, one of three payout channels with its
 * account, a name and a contact phone. onCreate binds the views and then wires the listeners. The
 * three channel checkboxes act as one group, and each shows its own account row. Pressing the
 * confirm button checks the fields in order, copies them into the w_ fields and compares the MD5
 * of the typed password with the t_password saved in the "user" preferences. Only on a match does
 * getWithdrawalInfo queue a POST whose body getPostData builds, encrypted, from those fields.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.MD5Manager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Activity_Withdrawals extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private EditText ed_money;
	private CheckBox cb_wx, cb_zfb, cb_yhk;
	private LinearLayout ll_wechatcode, ll_zfb, ll_yhk;
	private EditText ed_wxcode, ed_zfbcode, ed_yhkcode;
	private EditText ed_name, ed_phone, ed_password;
	private Button btn_sure;
	private int t_id;
	/**
	 * onClick fills these just before sending, and getPostData reads them when Volley builds the
	 * body, so they must be set before getWithdrawalInfo is called.
	 */
	private String w_amount, w_direction, w_code, w_name, w_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		// Adds this screen to the activities list kept by the App instance.
		app.activities.add(this);
		getActionBar().hide();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_withdraw);
		// findViews must run before listeners, because listeners uses the views it assigns.
		findViews();
		init();
		listeners();
	}

	void findViews() {

		im_back = (ImageView) findViewById(R.id.im_back);

		ed_money = (EditText) findViewById(R.id.ed_money);

		cb_wx = (CheckBox) findViewById(R.id.cb_wx);
		ll_wechatcode = (LinearLayout) findViewById(R.id.ll_wechatcode);
		ed_wxcode = (EditText) findViewById(R.id.ed_wxcode);

		cb_zfb = (CheckBox) findViewById(R.id.cb_zfb);
		ll_zfb = (LinearLayout) findViewById(R.id.ll_zfb);
		ed_zfbcode = (EditText) findViewById(R.id.ed_zfbcode);

		cb_yhk = (CheckBox) findViewById(R.id.cb_yhk);
		ll_yhk = (LinearLayout) findViewById(R.id.ll_yhk);
		ed_yhkcode = (EditText) findViewById(R.id.ed_yhkcode);

		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_password = (EditText) findViewById(R.id.ed_password);

		btn_sure = (Button) findViewById(R.id.btn_sure);

	}

	void init() {

	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

		// Checking one channel unchecks the other two, which fires their listeners and hides their
		// rows, so at most one channel is checked and one row shown. For example, with wx checked,
		// checking zfb sets cb_wx to false, and cb_wx's listener hides ll_wechatcode.
		cb_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ll_wechatcode.setVisibility(View.VISIBLE);
					cb_zfb.setChecked(false);
					cb_yhk.setChecked(false);
				} else {
					// Hiding the row does not clear the typed account; it is just ignored while
					// the box is unchecked.
					ll_wechatcode.setVisibility(View.GONE);
				}
			}
		});
		cb_zfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ll_zfb.setVisibility(View.VISIBLE);
					cb_wx.setChecked(false);
					cb_yhk.setChecked(false);
				} else {
					ll_zfb.setVisibility(View.GONE);
				}
			}
		});
		cb_yhk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ll_yhk.setVisibility(View.VISIBLE);
					cb_zfb.setChecked(false);
					cb_wx.setChecked(false);
				} else {
					ll_yhk.setVisibility(View.GONE);
				}
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_sure:
			// Each check that fails shows one toast and breaks out of the switch, so only the
			// first missing field is reported and nothing is sent.
			if (ed_money.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入提款金额", Toast.LENGTH_SHORT).show();
				break;
			}
			w_amount = ed_money.getText().toString().trim();
			// The group listeners allow only one checked box, so this chain picks that channel,
			// giving w_direction its fixed label and w_code that row's trimmed account text.
			if (cb_wx.isChecked()) {
				if (ed_wxcode.getText().toString().trim().length() < 1) {
					Toast.makeText(this, "请输入微信账号", Toast.LENGTH_SHORT).show();
					break;
				} else {
					w_direction = "微信";
					w_code = ed_wxcode.getText().toString().trim();
				}
			} else if (cb_zfb.isChecked()) {
				if (ed_zfbcode.getText().toString().trim().length() < 1) {
					Toast.makeText(this, "请输入支付宝账号", Toast.LENGTH_SHORT).show();
					break;
				} else {
					w_direction = "支付宝";
					w_code = ed_zfbcode.getText().toString().trim();
				}
			} else if (cb_yhk.isChecked()) {
				if (ed_yhkcode.getText().toString().trim().length() < 1) {
					Toast.makeText(this, "请输入银行卡账号", Toast.LENGTH_SHORT).show();
					break;
				} else {
					w_direction = "银行卡";
					w_code = ed_yhkcode.getText().toString().trim();
				}
			} else {
				Toast.makeText(this, "请选择申请提款的方式", Toast.LENGTH_SHORT).show();
				break;
			}

			if (ed_name.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				break;
			} else {
				w_name = ed_name.getText().toString().trim();
			}
			if (ed_phone.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
				break;
			} else {
				w_phone = ed_phone.getText().toString().trim();
			}
			// The password is only checked for presence and compared; it is never stored in a
			// field or sent in the payload.
			if (ed_password.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入登陆密码", Toast.LENGTH_SHORT).show();
				break;
			}
			// 判断用户密码是否正确
			SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
			// Reads the JSON object saved under "data" in the "user" preferences and parses it
			// into a string map.
			String json_values = sp.getString("data", "");
			Map<String, String> map = new HashMap<String, String>();
			Gson gson = new Gson();
			map = gson.fromJson(json_values, new TypeToken<HashMap<String, String>>() {
			}.getType());
			// t_password holds the stored hash that the typed password is checked against.
			String pwd = map.get("t_password");

			// The typed password is hashed the same way before the compare, so a match needs both
			// the same text and the same hash format.
			String pwdnow = MD5Manager.getMd5Code(ed_password.getText().toString().trim());
			if (TextUtils.equals(pwd, pwdnow)) {
				// The request goes out only on a match; a mismatch shows a toast and keeps the
				// form as it is.
				getWithdrawalInfo();// 提交提款申请

			} else {
				Toast.makeText(this, "密码不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 提交提款申请
	 */
	void getWithdrawalInfo() {

		// This returns before the dialog is created, so being offline leaves no dialog open.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is final so both callbacks can close it; each branch cancels it only if it is
		// still showing.
		final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);// 设置可否点击外部取消
		dialog.show();
		RequestQueue requestQueue = App.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, URLManager.WithdrawalsURL,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						ResultManager manager = new ResultManager(response);
						Log.i("TAG", manager.toString());
						// Flag 1 means the application was accepted, -1 reports a network error,
						// and 0 adds the server's message to the failure toast.
						if (manager.getFlag() == 1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_Withdrawals.this, "申请提交成功，请耐心等待", Toast.LENGTH_SHORT).show();
						} else if (manager.getFlag() == -1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_Withdrawals.this, "网络错误", Toast.LENGTH_SHORT).show();
						} else if (manager.getFlag() == 0) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_Withdrawals.this, "提现失败：" + manager.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_Withdrawals.this, "网络长时间未响应请检查网络", Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley calls getParams when it writes the request body, so getPostData runs then and
			// wraps the whole payload under the single "data" key.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("data", getPostData());
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Sets t_id from TeacherInfoManager, builds the object text from it and the w_ fields, logs
	 * it, and returns it encrypted by EncryPtionManager. If encryption throws, the stack trace is
	 * printed and the unencrypted text is returned instead.
	 */
	String getPostData() {
		// 当前用户的id

		t_id = TeacherInfoManager.getT_id(this);

		// The typed values are quoted and escaped, so a quote or backslash in them stays text.
		String data = "{t_id:\"" + t_id + "\","
				+ "w_amount:" + JSONObject.quote(w_amount) + ","
				+ "w_direction:\"" + w_direction + "\","
				+ "w_code:" + JSONObject.quote(w_code) + ","
				+ "w_name:" + JSONObject.quote(w_name) + ","
				+ "w_phone:" + JSONObject.quote(w_phone) + ","
				+ "}";

		Log.i("Tag", "data=  " + data);
		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
