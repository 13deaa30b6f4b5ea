/*
 * Shows the logged-in teacher's points total and links to the points detail screen and two web
 * help pages. findViews hides the scroll view, then init asks the server for the total. The
 * success handler parses the returned data as a string map, writes t_points with a 分 suffix into
 * tv_credits and then reveals the scroll view. Failure flags and Volley errors close the loading
 * dialog with a toast and leave the content hidden. The request body is the teacher id, encrypted
 * by getPostData.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

public class Activity_WoDeJiFen extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private TextView tv_credits, tv_mx;
	private LinearLayout ll_whats, ll_how;
	private ScrollView sv_1;
	/**
	 * This is set only when the server's t_points parses as an int.
	 */
	private int t_points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_wodejifen);
		findViews();
		init();
		listeners();
	}

	void findViews() {

		im_back = (ImageView) findViewById(R.id.im_back);
		tv_credits = (TextView) findViewById(R.id.tv_credits);
		tv_mx = (TextView) findViewById(R.id.tv_mx);
		ll_whats = (LinearLayout) findViewById(R.id.ll_whats);
		ll_how = (LinearLayout) findViewById(R.id.ll_how);

		sv_1 = (ScrollView) findViewById(R.id.sv_1);
		// The content stays hidden until a successful response reveals it.
		sv_1.setVisibility(View.GONE);
	}

	void init() {
		// Exceptions thrown while the request is being set up are printed here and do not stop
		// onCreate.
		try {
			getPoints();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void listeners() {
		im_back.setOnClickListener(this);
		tv_mx.setOnClickListener(this);
		ll_how.setOnClickListener(this);
		ll_whats.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.tv_mx:
			Intent intent = new Intent(Activity_WoDeJiFen.this, Activity_JiFenmingxi.class);
			startActivity(intent);
			break;
		// Each help link opens Activity_Web with a page id and a title; the two links differ only
		// in those extras.
		case R.id.ll_whats:
			Intent intent3 = new Intent(Activity_WoDeJiFen.this, Activity_Web.class);
			intent3.putExtra("n_id", 5);
			intent3.putExtra("title", "积分是什么");
			startActivity(intent3);
			break;
		case R.id.ll_how:
			Intent intent2 = new Intent(Activity_WoDeJiFen.this, Activity_Web.class);
			intent2.putExtra("n_id", 6);
			intent2.putExtra("title", "如何获取积分");
			startActivity(intent2);
			break;

		default:
			break;
		}

	}

	/**
	 * 我的积分
	 */
	void getPoints() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);// 设置可否点击外部取消
		dialog.show();
		RequestQueue requestQueue = App.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, URLManager.TeacherPointsTotal,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						ResultManager manager = new ResultManager(response);
						Log.i("TAG", manager.toString());
						// On flag 1 the data string is parsed as a JSON object of string values.
						if (manager.getFlag() == 1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Map<String, String> map = new HashMap<String, String>();
							Gson gson = new Gson();
							map = gson.fromJson(manager.getData(), new TypeToken<Map<String, String>>() {
							}.getType());
							try {
								// A missing or non-numeric t_points makes parseInt throw
								// NumberFormatException, so the text is left unchanged while the
								// content is still shown. For example, "120" becomes 120 and
								// displays as "120分".
								t_points = Integer.parseInt(map.get("t_points"));
								tv_credits.setText(t_points + "分");
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							sv_1.setVisibility(View.VISIBLE);
						} else if (manager.getFlag() == -1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_WoDeJiFen.this, "网络错误", Toast.LENGTH_SHORT).show();
						} else if (manager.getFlag() == 0) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							// Flag 0 means the server returned no points data.
							Toast.makeText(Activity_WoDeJiFen.this, "没有数据", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_WoDeJiFen.this, "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("data", getPostData());
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	String getPostData() {
		// 当前用户的id

		int t_id = TeacherInfoManager.getT_id(this);

		// For example, a t_id of 42 gives {t_id:"42"} before encryption.
		String data = "{t_id:\"" + t_id + "\"" + "}";
		Log.i("Tag", "data=  " + data);
		// If encryption throws, the unencrypted text is returned.
		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
