/*
 * Shows one course's details and lets the user open its editor. On each onResume it posts an
 * encrypted request carrying the "c_id" intent extra, and InitMessage writes the parsed string map
 * into the views. Loading happens in onResume rather than onCreate, so returning from
 * Activity_EditClass fetches the course again and shows the changes. Any failed load shows a toast
 * and closes the activity. The activity joins App.activities in onCreate and leaves it in
 * onDestroy.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.dataget.DataList;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.release.Activity_EditClass;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class Activity_KCInfo extends Activity implements View.OnClickListener {

	private ImageView im_back, im_cpic;
	private TextView tv_edit, tv_cname, tv_jd, tv_zy, tv_jianjie, tv_adds,
			tv_time;
	private TextView tv_long1, tv_long2, tv_price1, tv_price2, tv_count1,
			tv_count2, tv_number;
	private LinearLayout ll_yiduiyi, ll_duorenban;
	private ScrollView sv_3;
	private String c_x, c_y;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_kcinfo);
		App app = (App) getApplication();
		app.activities.add(this);
		findViews();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		im_cpic = (ImageView) findViewById(R.id.im_cpic);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_jd = (TextView) findViewById(R.id.tv_jd);
		tv_zy = (TextView) findViewById(R.id.tv_zy);
		tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
		tv_adds = (TextView) findViewById(R.id.tv_adds);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_long1 = (TextView) findViewById(R.id.tv_long1);
		tv_long2 = (TextView) findViewById(R.id.tv_long2);
		tv_price1 = (TextView) findViewById(R.id.tv_price1);
		tv_price2 = (TextView) findViewById(R.id.tv_price2);
		tv_count1 = (TextView) findViewById(R.id.tv_count1);
		tv_count2 = (TextView) findViewById(R.id.tv_count2);
		tv_number = (TextView) findViewById(R.id.tv_number);
		ll_yiduiyi = (LinearLayout) findViewById(R.id.ll_yiduiyi);
		ll_duorenban = (LinearLayout) findViewById(R.id.ll_duorenban);
		sv_3 = (ScrollView) findViewById(R.id.sv_3);
		// INVISIBLE hides the content but keeps its layout space; InitMessage makes it visible
		// once the data has been applied.
		sv_3.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return to this screen, so each resume shows a new
		// loading dialog and sends another request.
		init();
	}

	void init() {
		try {
			getCourseInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies each key only when present, so an absent key leaves the default or previous text.
	 * This matters on a reload after editing: fields missing from the new response keep their old
	 * values.
	 */
	void InitMessage(Map<String, String> map) {
		if (map.get("c_photo") != null) {
			// A c_photo such as "class4" becomes index 3 in App.cPicList; with no c_photo the
			// first picture is used.
			int picIndex = Integer
					.parseInt(map.get("c_photo").replace("class", "")) - 1;
			im_cpic.setImageDrawable(App.cPicList.get(picIndex));
		} else {
			im_cpic.setImageDrawable(App.cPicList.get(0));
		}
		if (map.get("c_name") != null) {
			tv_cname.setText(map.get("c_name"));
		}
		if (map.get("c_describe") != null) {
			tv_jianjie.setText(map.get("c_describe"));
		}
		// level_id and spec_id arrive as ids; DataList turns them into display names using this
		// context.
		if (map.get("level_id") != null) {
			String name = DataList.LelveName(this, map.get("level_id"));
			tv_jd.setText(name);
		}
		if (map.get("spec_id") != null) {
			String name = DataList.SpecName(this, map.get("spec_id"));
			tv_zy.setText(name);
		}
		if (map.get("c_price1") != null) {
			tv_price1.setText(map.get("c_price1"));
		}
		if (map.get("c_price2") != null) {
			tv_price2.setText(map.get("c_price2"));
		}
		if (map.get("c_long1") != null) {
			tv_long1.setText(map.get("c_long1"));
		}
		if (map.get("c_long2") != null) {
			tv_long2.setText(map.get("c_long2"));
		}
		if (map.get("c_amount1") != null) {
			tv_count1.setText(map.get("c_amount1"));
		}
		if (map.get("c_amount2") != null) {
			tv_count2.setText(map.get("c_amount2"));
		}
		// Only the exact value "1" shows the section and any other value hides it. A missing key
		// leaves its visibility as it was, so both sections can end up visible, or both hidden.
		if (map.get("c_single") != null) {
			if (map.get("c_single").equals("1")) {
				ll_yiduiyi.setVisibility(View.VISIBLE);
			} else {
				ll_yiduiyi.setVisibility(View.GONE);
			}
		}
		if (map.get("c_team") != null) {
			if (map.get("c_team").equals("1")) {
				ll_duorenban.setVisibility(View.VISIBLE);
			} else {
				ll_duorenban.setVisibility(View.GONE);
			}
		}
		if (map.get("o_node") != null) {
			tv_number.setText(map.get("o_node"));
		}
		if (map.get("c_time") != null) {
			tv_time.setText(map.get("c_time"));
		}
		if (map.get("c_address") != null) {
			tv_adds.setText(map.get("c_address"));
		}
		sv_3.setVisibility(View.VISIBLE);
	}

	void listeners() {
		im_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.tv_edit:
			// The "num" extra defaults to 0, so a caller that omits it allows editing. With num 0
			// the editor opens for the same c_id; with num 2 a toast refuses the edit.
			if (getIntent().getIntExtra("num", 0) < 1) {
				Intent intent = new Intent(this, Activity_EditClass.class);
				intent.putExtra("c_id", getIntent().getIntExtra("c_id", 0));
				startActivity(intent);
			} else {
				Toast.makeText(this, "已有学生报名，无法修改", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App app = (App) getApplication();
		app.activities.remove(this);

	}

	/**
	 * The network check and the request queue use the application context, while the dialog needs
	 * this activity. Offline, only a toast appears and nothing is sent.
	 */
	void getCourseInfo() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Method.POST,
					URLManager.CoursesInfoURL, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Map<String, String> map = new HashMap<String, String>();
								Gson gson = new Gson();
								map = gson.fromJson(
										manager.getData(),
										new TypeToken<Map<String, String>>() {
										}.getType());
								InitMessage(map);
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_KCInfo.this, "网络错误",
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_KCInfo.this, "网络错误",
										Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_KCInfo.this, "网络错误",
									Toast.LENGTH_SHORT).show();
							finish();

						}
					}) {
				// Volley calls this while building the POST body, so the c_id extra is read at
				// send time and sent in the single "data" field.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// 在这里设置需要post的参数
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", CoursePostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * For c_id 7 the plain text is {c_id:"7"}; both it and the encrypted result are logged under
	 * the tag "Activity_EditClass". If encry throws, the unencrypted text is returned.
	 */
	String CoursePostData() {
		String data = "{c_id:\"" + getIntent().getIntExtra("c_id", 0) + "\"}";
		try {
			Log.e("Activity_EditClass", data);
			data = EncryPtionManager.encry(data);
			Log.e("Activity_EditClass", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
