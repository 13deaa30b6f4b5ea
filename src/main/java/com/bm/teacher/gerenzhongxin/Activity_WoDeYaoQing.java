/*
 * Shows the logged-in teacher's invitations as a list. onCreate registers the activity with the
 * application, builds the views and calls QYLIst. QYLIst posts an encrypted payload that carries
 * the teacher's mobile number through the shared Volley queue, and a modal loading dialog stays up
 * while it waits. A successful reply fills the shared ylist field, and MyYaoQingAdapter reads that
 * field to draw each row.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_WoDeYaoQing extends Activity implements View.OnClickListener {

	private ImageView im_back;

	private ListView lv_yaoqing;

	/**
	 * Each map is one invitee row, read by the adapter under the keys mobile, name and
	 * createdate_str. It stays null until a reply with flag 1 arrives, and the adapter is attached
	 * only after that.
	 */
	private List<Map<String, String>> ylist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App app = (App) this.getApplication();
		// Adds this screen to the application's activity list, so other code can reach it there.
		app.activities.add(this);

		getActionBar().hide();

		setContentView(R.layout.activity_wodeyaoqing);

		// The views must be looked up first, because init starts the request and listeners
		// attaches the click handler, and both use these fields.
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_yaoqing = (ListView) findViewById(R.id.lv_yaoqing);
	}

	void init() {
		QYLIst();
	}

	void listeners() {
		im_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void QYLIst() {
		// Without a network, only a toast is shown: no dialog appears and no request is sent.
		if (!NetWorkStatus.isNetworkAvailable(this.getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			final LoadDialog dialog = new LoadDialog(
					Activity_WoDeYaoQing.this, R.style.FullHeightDialog);
			// Touching outside cannot dismiss the dialog, so it is closed only by the response and
			// error callbacks below.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());

			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.MYYaoQing, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							Log.i("TAG", manager.toString());
							// The flag chooses the branch: 1 fills the list, -1 shows a network
							// error, and 0 means there are no invitees.
							if (manager.getFlag() == 1) {

								if (dialog.isShowing()) {
									dialog.cancel();
								}

								Gson gson = new Gson();
								ylist = new ArrayList<Map<String, String>>();
								// Gson reads the data string as a JSON array of objects with
								// string values, and the result replaces the empty list made just
								// above.
								ylist = gson.fromJson(manager.getData(),
										new TypeToken<List<Map<String, String>>>() {
										}.getType());
								lv_yaoqing.setAdapter(new MyYaoQingAdapter());

							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(), "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(getApplicationContext(),
										"暂无邀请对象", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("TAG", error.toString());
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(getApplicationContext(), "网络未响应",
									Toast.LENGTH_SHORT).show();

						}
					}) {
				// Volley calls getParams when it builds the POST body, so the payload goes in a
				// form field named data.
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

	String getPostData() {

		String PostData = "";

		String t_mobile = TeacherInfoManager.getT_mobile(this);

		// The key is left unquoted, so a mobile value of 123 produces the text {t_mobile:"123"}.
		PostData = "{t_mobile:\"" + t_mobile + "\"}";

		// If encryption throws, the stack trace is printed and the unencrypted text is sent
		// instead.
		try {
			Log.e("TAG", PostData);
			PostData = EncryPtionManager.encry(PostData);
			Log.e("TAG", PostData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PostData;
	}

	class MyYaoQingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// This is called only after ylist has been assigned, because the adapter is set inside
			// the success branch.
			return ylist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row view is inflated only when none is passed in for reuse, and its three
			// TextViews are cached in the view's tag so later rows skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_wodeyaoqing, parent, false);
				holder = new Holder();
				holder.tv_mobile = (TextView) convertView
						.findViewById(R.id.tv_mobile);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// A null entry leaves the reused view showing whatever text the previous row put
			// there.
			if (ylist.get(position) != null) {
				Map<String, String> map = ylist.get(position);
				if (map.get("mobile") != null) {
					holder.tv_mobile.setText(map.get("mobile").trim());
				} else {
					holder.tv_mobile.setText("");
				}
				if (map.get("name") != null) {
					holder.tv_name.setText(map.get("name").trim());
				} else {
					// A row view may be reused, so a missing field is set to empty rather than
					// left as the previous row's.
					holder.tv_name.setText("");
				}
				if (map.get("createdate_str") != null) {
					holder.tv_time.setText(map.get("createdate_str").trim());
				} else {
					holder.tv_time.setText("");
				}
			}
			return convertView;
		}

	}

	/**
	 * Holds the three TextViews of one row view; the row view keeps it as its tag.
	 */
	class Holder {
		TextView tv_mobile, tv_name, tv_time;
	}

}
