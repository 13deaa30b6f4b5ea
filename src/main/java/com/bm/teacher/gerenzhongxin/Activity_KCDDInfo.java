/*
 * Shows the details of one course order. onCreate registers the activity in App.activities and
 * posts an encrypted request built from the "o_id" and "m_id" intent extras. The response handler
 * parses the returned data into a string map and writes it into the views. The scroll view stays
 * hidden until InitMessage runs, so no order details show before a successful load. The fields c_x
 * and c_y are shared: InitMessage stores them from the response and onClick passes them to the map
 * screen, so they are null before a load succeeds.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.bm.teacher.Activity_WebMap;
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Activity_KCDDInfo extends Activity implements View.OnClickListener {

	private ImageView im_back, im_map;
	private ScrollView sv_3;
	private ImageView im_cicon;
	private TextView tv_cname, tv_dj, tv_ddh, tv_state, tv_moneysum, tv_time;
	private TextView tv_cname2, tv_classway, tv_danjia, tv_number, tv_sctime,
			tv_address, tv_yh, tv_bz;
	private TextView tv_sname, tv_smobile;
	private LinearLayout ll_call;
	/**
	 * Course coordinates from the response; onClick sends c_y as the "long" extra and c_x as the
	 * "lat" extra, so this pairing must be kept if either is changed.
	 */
	private String c_x, c_y;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_kcddinfo);
		App app = (App) getApplication();
		app.activities.add(this);
		findViews();
		// init has to run after findViews because the request's callback writes into the views
		// found there; init only starts the request and returns before any data arrives.
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		im_map = (ImageView) findViewById(R.id.im_map);
		sv_3 = (ScrollView) findViewById(R.id.sv_3);

		im_cicon = (ImageView) findViewById(R.id.im_cicon);

		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_dj = (TextView) findViewById(R.id.tv_dj);
		tv_ddh = (TextView) findViewById(R.id.tv_ddh);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_moneysum = (TextView) findViewById(R.id.tv_moneysum);
		tv_time = (TextView) findViewById(R.id.tv_time);

		tv_cname2 = (TextView) findViewById(R.id.tv_cname2);
		tv_classway = (TextView) findViewById(R.id.tv_classway);
		tv_danjia = (TextView) findViewById(R.id.tv_danjia);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_sctime = (TextView) findViewById(R.id.tv_sctime);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_yh = (TextView) findViewById(R.id.tv_yh);

		tv_sname = (TextView) findViewById(R.id.tv_sname);
		tv_smobile = (TextView) findViewById(R.id.tv_smobile);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		tv_bz = (TextView) findViewById(R.id.tv_bz);

		// Hidden until the end of InitMessage, so an offline or failed load leaves the order area
		// blank.
		sv_3.setVisibility(View.GONE);
	}

	void init() {
		try {
			getCourseOrderInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the views from the response map. Each key is applied only when present, so a missing
	 * key leaves the layout's default text rather than clearing it.
	 */
	void InitMessage(Map<String, String> map) {
		if (map.get("c_photo") != null) {
			// c_photo holds a name such as "class3": removing "class" leaves "3", which becomes
			// index 2 in App.cPicList; without c_photo the first picture is used.
			int picIndex = Integer
					.parseInt(map.get("c_photo").replace("class", "")) - 1;
			im_cicon.setImageDrawable(App.cPicList.get(picIndex));
		} else {
			im_cicon.setImageDrawable(App.cPicList.get(0));
		}

		if (map.get("c_name") != null) {
			tv_cname.setText(map.get("c_name"));
			tv_cname2.setText(map.get("c_name"));
		}
		if (map.get("o_pricesingle") != null) {
			tv_dj.setText("￥" + map.get("o_pricesingle"));
			tv_danjia.setText(map.get("o_pricesingle") + "元");
		}
		if (map.get("o_code") != null) {
			tv_ddh.setText(map.get("o_code"));
		}
		// Values 1 and 2 show the same in-progress text; a value outside 0–3 leaves the state view
		// unchanged.
		if (map.get("o_state") != null) {
			if (map.get("o_state").equals("0")) {
				tv_state.setText("待付款");
			} else if (map.get("o_state").equals("1")
					|| map.get("o_state").equals("2")) {
				tv_state.setText("进行中");
			} else if (map.get("o_state").equals("3")) {
				tv_state.setText("已完成");
			}
		}
		if (map.get("o_price") != null) {
			tv_moneysum.setText("￥" + map.get("o_price"));
		}
		if (map.get("o_createtime") != null) {
			try {
				// o_createtime is read as milliseconds since the epoch and shown as "yyyy-MM-dd
				// HH:mm" in the device's locale and time zone; a non-numeric value is caught and
				// the time view keeps its text.
				Long creatTime = Long.parseLong(map.get("o_createtime"));
				Date date = new Date(creatTime);
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm", Locale.getDefault());
				tv_time.setText(dateFormat.format(date));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (map.get("o_visittype") != null) {
			if (map.get("o_visittype").equals("1")) {
				tv_classway.setText("一对一");
			} else if (map.get("o_visittype").equals("2")) {
				tv_classway.setText("多人班");
			}
		}
		if (map.get("o_node") != null) {
			tv_number.setText(map.get("o_node"));
		}
		if (map.get("c_time") != null) {
			tv_sctime.setText(map.get("c_time"));
		}
		if (map.get("c_address") != null) {
			tv_address.setText(map.get("c_address"));
		}
		if (map.get("c_x") != null) {
			c_x = map.get("c_x");
		}
		if (map.get("c_y") != null) {
			c_y = map.get("c_y");
		}
		if (map.get("o_sname") != null) {
			tv_sname.setText(map.get("o_sname").trim());
		}
		if (map.get("o_smobile") != null) {
			tv_smobile.setText(map.get("o_smobile").trim());
		}

		if (map.get("o_note1") != null) {
			tv_bz.setText(map.get("o_note1").trim());
		}

		// The number dialed comes from s_mobile, while the number shown comes from o_smobile. The
		// call row gets a listener only when s_mobile is present, so otherwise tapping it does
		// nothing.
		if (map.get("s_mobile") != null) {
			final String smobile = map.get("s_mobile");
			ll_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(Activity_KCDDInfo.this)
							.setTitle("警告")
							.setMessage("是否拨打" + smobile + "?")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 点击"确定"后的操作
											Intent intent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ smobile));
											startActivity(intent);
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 点击"取消"后的操作,这里不设置没有任何操作
										}
									}).show();

				}
			});
		}
		// Made visible last, so the page appears only after every present field has been applied.
		sv_3.setVisibility(View.VISIBLE);
	}

	void listeners() {
		im_back.setOnClickListener(this);
		im_map.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		// If the order has not loaded yet, c_x and c_y are null and the map screen receives null
		// extras.
		case R.id.im_map:
			Intent intent = new Intent(this, Activity_WebMap.class);
			intent.putExtra("long", c_y);
			intent.putExtra("lat", c_x);
			startActivity(intent);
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
	 * Offline, only a toast appears: no dialog is shown, no request is sent, and the page stays
	 * hidden. Online, a LoadDialog that ignores outside touches stays up until one of the
	 * callbacks cancels it.
	 */
	void getCourseOrderInfo() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Method.POST,
					URLManager.OrderInfoURL,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							ResultManager manager = new ResultManager(response);
							Log.i("test", manager.toString());
							// Flag 1 means success, -1 shows a generic network-error toast and 0
							// shows the server's own message; any other flag matches no branch and
							// leaves the loading dialog showing.
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								try {
									String data = manager.getData();
									Map<String, String> map = new HashMap<String, String>();
									Gson gson = new Gson();
									map = gson.fromJson(
											data,
											new TypeToken<Map<String, String>>() {
											}.getType());
									InitMessage(map);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_KCDDInfo.this, "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_KCDDInfo.this,
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new Response.ErrorListener() {

						// Volley calls this for transport failures such as timeouts; it closes the
						// dialog and shows a toast but leaves the activity open.
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_KCDDInfo.this,
									"网络长时间未响应请检查网络", Toast.LENGTH_SHORT)
									.show();
						}
					}) {
				// Volley calls getParams while building the body, so getPostData runs at send
				// time, not when the request is created; the whole payload travels in the single
				// "data" form field.
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// 在这里设置需要post的参数
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Both ids default to 0 when the extra is absent; for o_id 12 and m_id 5 the plain text is
	 * {o_id:"12",m_id:"5"} before encryption. If encry throws, the exception is logged and the
	 * unencrypted text is returned.
	 */
	String getPostData() {
		int o_id = 0;
		try {
			o_id = getIntent().getIntExtra("o_id", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int m_id = 0;
		try {
			m_id = getIntent().getIntExtra("m_id", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String data = "{o_id:\"" + o_id + "\",m_id:\"" + m_id + "\"}";
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;

	}

}
