/*
 * Shows a paged list of income entries that grows with pull-to-refresh and load-more. SRLIst posts
 * the current page number and teacher id as an encrypted data field. A flag-1 response on page 1
 * replaces clist and attaches the adapter. On later pages it appends to clist and notifies the
 * adapter. Every failure path calls onLoad to stop the list indicators and steps page back by one
 * when it is above 1. onRefresh and onLoadMore only adjust page before calling SRLIst.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.bm.teacher.R;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.newviews.XListView;
import com.bm.teacher.newviews.XListView.IXListViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_ShouRuMingXi extends Activity implements OnClickListener,
		IXListViewListener {
	private ImageView im_back;
	/**
	 * The adapter reads clist directly. It is attached to the list only after a first page has
	 * arrived.
	 */
	private MyCongZhiAdapter adapter;
	/**
	 * 1-based page number sent with each request. Refresh resets it to 1, load-more increments
	 * it, and a load-more that fails or finds no data takes it back.
	 */
	private int page = 1;
	private XListView lv_shourumingxi;
	/**
	 * Null until the first page-1 success. Page 1 replaces it with the parsed list, and later
	 * pages add to that list.
	 */
	private List<Map<String, String>> clist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_shourumingxi);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_shourumingxi = (XListView) findViewById(R.id.lv_shourumingxi);
	}

	void init() {
		adapter = new MyCongZhiAdapter();
		SRLIst();
	}

	void listeners() {
		im_back.setOnClickListener(this);
		// Enables the bottom load-more gesture, which reaches onLoadMore through the listener set
		// below.
		lv_shourumingxi.setPullLoadEnable(true);
		lv_shourumingxi.setXListViewListener(this);
		lv_shourumingxi.setRefreshTime("创建");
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

	public void SRLIst() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			// Undoes a load-more, e.g. page 3 with no network drops back to 2, so the next
			// load-more asks for 3 again.
			if (page > 1) {
				page--;
			}
			onLoad();
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.IncomeMoneyList,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							Log.i("TAG", manager.toString());
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// onLoad runs before the list changes, so both indicators stop
								// whichever gesture started the request.
								onLoad();
								List<Map<String, String>> pageList = new ArrayList<Map<String, String>>();
								Gson gson = new Gson();
								java.lang.reflect.Type type = new TypeToken<List<Map<String, String>>>() {
								}.getType();
								pageList = gson.fromJson(manager.getData(), type);

								if (1 == page) {
									clist = pageList;
									// Setting the adapter again on page 1 makes the list rebuild
									// from the new clist.
									lv_shourumingxi.setAdapter(adapter);
								} else if (page > 1) {
									// Later pages append, so the rows already shown keep their
									// positions.
									clist.addAll(pageList);
									adapter.notifyDataSetChanged();
								}
							} else if (manager.getFlag() == -1) {
								// 联网失败，具体失败原因见toast
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								if (page > 1) {
									page--;
								}
								onLoad();
								Toast.makeText(getApplicationContext(), "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								if (page > 1) {
									page--;
								}
								onLoad();
								// On flag 0, the shown list is kept and the page counter goes back
								// to the last page shown.
								Toast.makeText(getApplicationContext(),
										"暂无收入明细", Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("TAG", error.toString());
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							if (page > 1) {
								page--;
							}
							onLoad();
							Toast.makeText(getApplicationContext(), "网络未响应",
									Toast.LENGTH_SHORT).show();

						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data",
							Activity_ShouRuMingXi.this.getPostData());
					return map;
				};
			};
			requestQueue.add(stringRequest);
		}

	}

	String getPostData() {
		// The teacher id comes from the stored login info, not from the intent.
		int t_id = TeacherInfoManager.getT_id(this);
		// E.g. page 2 and t_id 7 give {page:"2",t_id:"7"}.
		String data = "{" + "page:\"" + page + "\"," + "t_id:\"" + t_id + "\"}";
		try {
			Log.e("TAG", data);
			// If encryption throws, the plain string is sent unchanged.
			data = EncryPtionManager.encry(data);
			Log.e("TAG", data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	class MyCongZhiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows clist. The adapter is only attached after clist has been assigned
			// from a page-1 response.
			return clist.size();
		}

		@Override
		public Object getItem(int position) {
			// No item or id is exposed. Rows are built from clist inside getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row is inflated only when none is recycled. Its two TextViews are cached in
			// the tag so reused rows skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_srmx, parent, false);
				holder = new Holder();
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (clist.get(position) != null) {
				Map<String, String> data = clist.get(position);
				if (data.get("m_amount") != null) {
					String money = data.get("m_amount");
					// The amount is shown with a plus sign, e.g. "50" becomes "+50".
					holder.tv_money.setText("+" + money);
				}
				if (data.get("m_date_str") != null) {
					holder.tv_time.setText(data.get("m_date_str").trim());
				}
			}

			return convertView;
		}

	}

	class Holder {
		TextView tv_money, tv_time;
	}

	/**
	 * Stops both the refresh and the load-more indicators, since callers do not track which
	 * gesture started the request.
	 */
	private void onLoad() {
		lv_shourumingxi.stopRefresh();
		lv_shourumingxi.stopLoadMore();
		lv_shourumingxi.setRefreshTime("");
	}

	@Override
	public void onRefresh() {
		// Page is reset before the request, so getPostData sends 1 and the response replaces the
		// whole list.
		page = 1;
		SRLIst();
	}

	@Override
	public void onLoadMore() {
		// The counter is incremented before the request so that getParams sends the new page.
		// Until a first page has arrived there is no list to append to, so page 1 is asked for.
		if (clist != null) {
			page++;
		}
		SRLIst();
	}
}
