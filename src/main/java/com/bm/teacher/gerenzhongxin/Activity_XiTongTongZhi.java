/*
 * Lists notice titles fetched from the server and opens the tapped one in Activity_Web. onCreate
 * binds the views, sets the listeners and sends one POST through the shared Volley queue.
 * ResultManager parses the reply, which fills tlist and installs TZAdapter. The adapter and the
 * item click handler both read tlist, so neither has rows until a flag-1 reply arrives. A loading
 * dialog that ignores outside touches stays up until a reply or an error comes back.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * System notices: the texts of n_type 1, fetched once on start. Tapping one opens Activity_Web
 * with its title and n_id.
 */
public class Activity_XiTongTongZhi extends Activity implements View.OnClickListener {

	private ImageView im_back;
	private ListView lv_tz;
	/**
	 * Holds the rows of the reply's data array, each a map of string fields read by key, such as
	 * n_id and n_title. It stays null until a successful reply.
	 */
	private List<Map<String, String>> tlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) this.getApplication();
		app.activities.add(this);
		getActionBar().hide();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_xitongtongzhi);
		findViews();
		listeners();
		getTZInfo();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_tz = (ListView) findViewById(R.id.lv_tz);
	}

	void listeners() {
		im_back.setOnClickListener(this);
		lv_tz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A non-numeric n_id is logged and sent as 0 rather than ending the tap.
				int n_id = 0;
				try {
					n_id = Integer.parseInt(tlist.get(position).get("n_id"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				Intent it = new Intent(Activity_XiTongTongZhi.this, Activity_Web.class);
				it.putExtra("title", tlist.get(position).get("n_title"));
				it.putExtra("n_id", n_id);
				startActivity(it);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		}
	}

	void getTZInfo() {
		// With no network, only a toast is shown; no dialog or request is created.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue queue = App.getRequestQueue(this);
			StringRequest request = new StringRequest(Request.Method.POST, URLManager.TextListURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							Log.i("test", manager.toString());
							// The dialog is closed before the flag is read, so it goes away on
							// every reply, whatever the flag.
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							// Flag 1 replaces the list and sets a new adapter. Flag -1, which
							// ResultManager also gives for an unreadable reply, shows a generic
							// network toast. Any other flag shows the server's msg.
							if (manager.getFlag() == 1) {
								tlist = new Gson().fromJson(manager.getData(), new TypeToken<List<Map<String, String>>>() {
								}.getType());
								lv_tz.setAdapter(new TZAdapter());
							} else if (manager.getFlag() == -1) {
								Toast.makeText(Activity_XiTongTongZhi.this, "网络错误", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(Activity_XiTongTongZhi.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_XiTongTongZhi.this, "网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", getPostData());
					return params;
				}
			};
			queue.add(request);
		}
	}

	/** The request text asks for n_type 1, the system notices (2 is the operation flow). */
	String getPostData() {
		// If encryption throws, the plain text is posted, because result starts out as in.
		String in = "{n_type:\"1\"}";
		String result = in;
		try {
			result = EncryPtionManager.encry(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	class TZAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is only set after tlist is filled, so size is read from a non-null list.
			return tlist.size();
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
			TextView tv_title;
			// A recycled row is reused when Android passes one in; the title is still set on every
			// call, so stale text never stays.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_xitongtongzhi, parent, false);
			}
			tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			tv_title.setText(tlist.get(position).get("n_title"));
			return convertView;
		}
	}
}
