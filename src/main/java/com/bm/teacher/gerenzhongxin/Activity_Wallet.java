/*
 * Shows the teacher's wallet balance and links to withdrawal, income detail, withdrawal history
 * and an explanatory web page. Each onResume calls GetMyMoney, which posts the encrypted teacher
 * id to the balance URL, displays the returned money value and caches it in the money field.
 * onClick reads that cached value to decide whether the withdrawal screen may open, so the check
 * reflects the most recent successful balance response.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class Activity_Wallet extends Activity implements View.OnClickListener {
	public static final String TAG = "Activity_Wallet";

	private LinearLayout ll_yueduixian, ll_youhuiquan, ll_shourumingxi, ll_txjl;
	private TextView tv_myMoney;
	private ImageView im_back;
	/**
	 * Balance parsed from the last successful response. It stays 0 until one arrives, so a tap on
	 * withdraw before then is refused as below 1000.
	 */
	private float money;
	private TextView tv_cant;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_wallet);
		findViews();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);

		ll_yueduixian = (LinearLayout) findViewById(R.id.ll_yueduixian);
		ll_youhuiquan = (LinearLayout) findViewById(R.id.ll_youhuiquan);
		ll_shourumingxi = (LinearLayout) findViewById(R.id.ll_shourumingxi);
		ll_txjl = (LinearLayout) findViewById(R.id.ll_txjl);

		tv_myMoney = (TextView) findViewById(R.id.tv_myMoney);
		tv_cant=(TextView) findViewById(R.id.tv_cant);
	}

	@Override
	protected void onResume() {
		// Loading in onResume rather than onCreate reloads the balance each time the screen
		// returns to the front, for example after a screen opened from here closes.
		init();
		super.onResume();
	}

	void init() {
		GetMyMoney();
	}

	void listeners() {
		im_back.setOnClickListener(this);

		ll_yueduixian.setOnClickListener(this);
		ll_youhuiquan.setOnClickListener(this);
		ll_shourumingxi.setOnClickListener(this);
		ll_txjl.setOnClickListener(this);
		tv_cant.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.tv_cant:
			Intent intent2 = new Intent(this, Activity_Web.class);
			// Activity_Web appends n_id 4 to its base URL to choose the page, and shows the title
			// extra as its header.
			intent2.putExtra("n_id", 4);
			intent2.putExtra("title", "不能提现");
			startActivity(intent2);
			break;
		case R.id.ll_yueduixian:
			// Balances under 1000 get only a toast; for example, 999.5 is refused and 1000.0 opens
			// Activity_Withdrawals.
			if(money<1000) {
				Toast.makeText(getApplicationContext(), "余额不足1000,无法提现", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent = new Intent(this, Activity_Withdrawals.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_shourumingxi:
			Intent intent1 = new Intent(this, Activity_ShouRuMingXi.class);
			startActivity(intent1);
			break;
		case R.id.ll_txjl:
			Intent intent3 = new Intent(this, Activity_TiXianJiLu.class);
			startActivity(intent3);
			break;

		}

	}

	/**
	 * 得到我的余额
	 */
	void GetMyMoney() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			final LoadDialog dialog = new LoadDialog(Activity_Wallet.this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue mQueue = App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.MyMoney, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager result = new ResultManager(response);
							if (result.getFlag() == 1) {
								// A new dialog is shown for each request, so each handled branch
								// cancels its own dialog.
								dialog.cancel();
								Map<String, String> map = new HashMap<String, String>();
								Gson gson = new Gson();
								// data is read as a JSON object whose money value is a string. It
								// is shown with the 元 suffix, then parsed to a float for the
								// withdrawal check.
								map = gson.fromJson(result.getData(),
										new TypeToken<Map<String, String>>() {
										}.getType());
								tv_myMoney.setText(map.get("money") + "元");
								money = Float.parseFloat(map.get("money"));
							} else if (result.getFlag() == -1) {
								dialog.cancel();
								Toast.makeText(Activity_Wallet.this, "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (result.getFlag() == 0) {
								dialog.cancel();
								// Flag 0 is shown as a zero balance, and the money field keeps its
								// previous value.
								Toast.makeText(Activity_Wallet.this, "余额为0",
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, error + "");
							dialog.cancel();
							Toast.makeText(Activity_Wallet.this, "网络未响应",
									Toast.LENGTH_SHORT).show();
						}

					}) {
				// Sends the result of getPost as the form field data, computed when Volley builds
				// the request body.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPost());
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	/**
	 * 得到我的余额时需要加密
	 */
	String getPost() {
		int tid = TeacherInfoManager.getT_id(this);
		// For teacher id 57 this builds {t_id:"57"} before encryption. If encryption throws, the
		// unencrypted string is returned and sent.
		String data = "{t_id:\"" + tid + "\"}";
		try {
			Log.e(TAG, data);
			data = EncryPtionManager.encry(data);
			Log.e(TAG, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
