/*
 * Shows the details of one order that it fetches from the server when the screen opens. onCreate
 * binds the views and hides the scroll view, then init builds the image options and posts a
 * request whose only form field is an encrypted body built from the intent's o_id and m_id extras.
 * On a flag-1 response the data string is parsed by Gson into a flat string map and passed to
 * InitMessage. InitMessage fills the views, keeps the coordinates for the map button, wires the
 * call button and only then reveals the content. Flags -1 and 0 and Volley errors close the
 * loading dialog and show a toast, so the content stays hidden.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.Activity_WebMap;
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.dataget.DataList;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.uitil.AnimateFirstDisplayListener;
import com.bm.teacher.uitil.ImageLoaderManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Activity_PXDDInfo extends Activity implements OnClickListener {
	private ImageView im_back, im_map, im_sicon;
	private TextView tv_cname, tv_sname, tv_fs, tv_call, tv_ddh, tv_state,
			tv_moneysum, tv_time, tv_jd, tv_km, tv_skfs, tv_address, tv_tsex,
			tv_price1, tv_price2, tv_bz, tv_yh;
	private ScrollView sv_3;
	/**
	 * Coordinates handed to the map screen. These defaults are used unless the order response
	 * carries d_x or d_y.
	 */
	private String d_x = "30", d_y = "120";
	ImageLoader mImageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_pxddinfo);
		findViews();
		// findViews must run before init, because the response callback writes into the views
		// found there.
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		sv_3 = (ScrollView) findViewById(R.id.sv_3);
		im_sicon = (ImageView) findViewById(R.id.im_sicon);
		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_sname = (TextView) findViewById(R.id.tv_sname);
		tv_fs = (TextView) findViewById(R.id.tv_fs);
		tv_call = (TextView) findViewById(R.id.tv_call);
		tv_ddh = (TextView) findViewById(R.id.tv_ddh);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_moneysum = (TextView) findViewById(R.id.tv_moneysum);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_jd = (TextView) findViewById(R.id.tv_jd);
		tv_km = (TextView) findViewById(R.id.tv_km);
		tv_tsex = (TextView) findViewById(R.id.tv_tsex);
		tv_skfs = (TextView) findViewById(R.id.tv_skfs);
		tv_price1 = (TextView) findViewById(R.id.tv_price1);
		tv_price2 = (TextView) findViewById(R.id.tv_price2);
		tv_address = (TextView) findViewById(R.id.tv_address);
		im_map = (ImageView) findViewById(R.id.im_map);
		tv_bz = (TextView) findViewById(R.id.tv_bz);
		tv_yh = (TextView) findViewById(R.id.tv_yh);
		// Content stays hidden until InitMessage has filled it, so a failed request leaves a blank
		// page rather than layout placeholder text.
		sv_3.setVisibility(View.GONE);
	}

	void init() {
		// The options must exist before the request is sent, because InitMessage passes them to
		// displayImage.
		options = ImageLoaderManager.setImageLoder(mImageLoader, this,
				R.drawable.student1);
		try {
			getDemandOrderInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each key is checked for null before use, so a key missing from the response leaves that view
	 * with its layout default.
	 */
	void InitMessage(Map<String, String> data) {
		if (data.get("s_icon") != null) {
			String spics = data.get("s_icon");
			// The server sends a path that is appended to URLManager.PicURL. Without s_icon, the
			// first drawable in App.sPicList is shown instead.
			mImageLoader.displayImage(URLManager.PicURL + spics, im_sicon,
					options, new AnimateFirstDisplayListener());
		} else {
			im_sicon.setImageDrawable(App.sPicList.get(0));
		}
		// Both ids are needed. The title joins the two looked-up names with a dash, e.g. level
		// name "A" and spec name "B" give "A-B", and each name also goes into its own field.
		if (data.get("level_id") != null && data.get("spec_id") != null) {
			tv_cname.setText(DataList.LelveName(getApplicationContext(), data.get("level_id"))
					+ "-" + DataList.SpecName(getApplicationContext(), data.get("spec_id")));
			tv_jd.setText(DataList.LelveName(getApplicationContext(), data.get("level_id")));
			tv_km.setText(DataList.SpecName(getApplicationContext(), data.get("spec_id")));
		}
		if (data.get("t_sex") != null) {
			tv_tsex.setText(data.get("t_sex"));
		}

		if (data.get("s_name") != null) {
			tv_sname.setText(data.get("s_name"));
		}
		if (data.get("d_price1") != null) {
			tv_price1.setText("￥" + data.get("d_price1"));
		}
		if (data.get("d_price2") != null) {
			tv_price2.setText("￥" + data.get("d_price2"));
		}
		if (data.get("o_code") != null) {
			tv_ddh.setText(data.get("o_code"));
		}
		if (data.get("o_state") != null) {
			// State codes map to three labels: "0", then "1" or "2" together, then "3". Any other
			// code leaves tv_state unchanged.
			if (data.get("o_state").equals("0")) {
				tv_state.setText("待付款");
			} else if (data.get("o_state").equals("1")
					|| data.get("o_state").equals("2")) {
				tv_state.setText("进行中");
			} else if (data.get("o_state").equals("3")) {
				tv_state.setText("已完成");
			}
		}
		if (data.get("o_price") != null) {
			tv_moneysum.setText("￥" + data.get("o_price"));
		}
		if (data.get("o_createtime") != null) {
			try {
				// o_createtime is read as epoch milliseconds and formatted in the device's default
				// time zone. A non-numeric value is caught, and tv_time keeps its layout text.
				Long creatTime = Long.parseLong(data.get("o_createtime"));
				Date date = new Date(creatTime);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
						Locale.getDefault());
				tv_time.setText(sdf.format(date));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (data.get("d_type") != null) {
			tv_fs.setText(data.get("d_type"));
			tv_skfs.setText(data.get("d_type"));
		}
		if (data.get("d_address") != null) {
			tv_address.setText(data.get("d_address"));
		}
		if (data.get("d_x") != null) {
			// Coordinates are kept as strings and are not parsed or range-checked here.
			d_x = data.get("d_x");
		}
		if (data.get("d_y") != null) {
			d_y = data.get("d_y");
		}
		if (data.get("o_note1") != null) {
			tv_bz.setText(data.get("o_note1").trim());
		}

		if (data.get("s_mobile") != null) {
			// Copied into a final local so the listener can use it. If the response has no
			// s_mobile, tv_call gets no listener and tapping it does nothing.
			final String smobile = data.get("s_mobile");
			tv_call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(Activity_PXDDInfo.this)
							.setTitle("警告")
							.setMessage("是否拨打" + smobile + "?")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// ACTION_CALL places the call directly instead of
											// opening the dialer, which Android allows only with
											// the CALL_PHONE permission.
											Intent intent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:"
																	+ smobile));
											startActivity(intent);
										}
									})
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();

				}
			});
		}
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

		case R.id.im_map: {
			Intent intent = new Intent(this, Activity_WebMap.class);
			// d_y is sent under the "long" key and d_x under "lat".
			intent.putExtra("long", d_y);
			intent.putExtra("lat", d_x);
			startActivity(intent);
		}
			break;

		default:
			break;
		}

	}

	/**
	 * 请求订单详情
	 */
	void getDemandOrderInfo() {
		// Without a network only a toast is shown and no request is made, so the page stays empty.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {

			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			// Outside touches cannot dismiss the dialog. The -1, 0 and error branches each close
			// it, and flag 1 closes it before parsing.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URLManager.OrderInfoURL,

					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							Log.i("test", manager.toString());
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								try {
									String data = manager.getData();
									Map<String, String> order = new HashMap<String, String>();
									Gson gson = new Gson();
									java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
									}.getType();
									// A malformed data string throws JsonSyntaxException, which is
									// caught, so InitMessage is never called and the content stays
									// hidden.
									order = gson.fromJson(data, type);

									Activity_PXDDInfo.this.InitMessage(order);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_PXDDInfo.this, "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_PXDDInfo.this,
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_PXDDInfo.this,
									"网络长时间未反应,请检查网络", Toast.LENGTH_SHORT).show();

						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// Volley calls getParams when it builds the request body, so the intent extras
					// are read at send time.
					map.put("data", Activity_PXDDInfo.this.getPostData());
					return map;
				};
			};
			requestQueue.add(stringRequest);

		}
	}

	String getPostData() {
		// A missing extra gives 0, so 0 is sent for that id.
		int o_id = 0;
		try {
			o_id = getIntent().getIntExtra("o_id", 0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int m_id = 0;
		try {
			m_id = getIntent().getIntExtra("m_id", 0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Builds a JSON-like string with unquoted keys, e.g. o_id 12 and m_id 5 give
		// {o_id:"12",m_id:"5"}.
		String data = "{o_id:\"" + o_id + "\"," + "m_id:\"" + m_id + "\"}";
		Log.i("Tag", "data=  " + data);
		try {
			// If encryption throws, the unencrypted string is returned and sent.
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
