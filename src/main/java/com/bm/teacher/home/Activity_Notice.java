/*
 * Shows a teacher's paged messages and opens the order behind a message when it is tapped. Each
 * onResume resets page to 1, queues getNotice, and binds a fresh empty list and adapter. The reply
 * then either replaces nlist and rebinds, or appends on later pages. Pull-to-refresh and load-more
 * wait 2000 ms on the handler before changing the page and fetching. getNOTICEPostData sends the
 * encrypted t_id and page. Each message's m_type and m_state choose its row label and icon, and
 * m_type also chooses the details screen opened on click.
 */
package com.bm.teacher.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.bm.teacher.gerenzhongxin.Activity_KCDDInfo;
import com.bm.teacher.gerenzhongxin.Activity_PXDDInfo;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.newviews.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息页面
 *
 */
public class Activity_Notice extends Activity implements View.OnClickListener,XListView.IXListViewListener {
	private ImageView im_back;
	private XListView lv_notice;
	/**
	 * A new instance replaces it whenever a page 1 reply arrives.
	 */
	NoticeAdapter adapter;
	/**
	 * Set in listenes and again in init. A page 1 reply replaces it, and later pages append to it.
	 */
	private List<Map<String, String>> nlist;
	private int page = 1;
	/**
	 * Created in init, so onRefresh and onLoadMore rely on onResume having run first.
	 */
	private Handler handler;
	private static final String TAG = "Activity_Notice";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_notice);
		findViews();
		listenes();
	}

	@Override
	protected void onResume() {
		// Every return to this screen reloads from page 1.
		page = 1;
		init();
		super.onResume();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_notice = (XListView) findViewById(R.id.lv_notice);
	}
	void init(){
		handler = new Handler();
		// getNotice only queues the request, and the reply comes on the main thread after init
		// returns. The empty list and adapter below are therefore in place first, and page 1 data
		// then replaces them.
		getNotice();
		nlist = new ArrayList<Map<String, String>>();
		adapter = new NoticeAdapter();
		lv_notice.setAdapter(adapter);
	}
	void listenes() {
		// 创建集合对象，获取消息参数
		nlist = new ArrayList<Map<String, String>>();
		im_back.setOnClickListener(this);
		lv_notice.setPullLoadEnable(true);
		lv_notice.setXListViewListener(this);
		lv_notice.setRefreshTime("创建");

		lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//防止数组越界错误
				if (position<=nlist.size()) {
					// 获取对应的消息数据
					Map<String, String> map = nlist.get(position-1);
					String m_type=map.get("m_type");
					String m_state=map.get("m_state");
					
					int o_id =0,s_id=0,t_id=0,d_id=0,m_id=0;
					// Each id defaults to 0 when it is missing or not an integer. Only o_id and
					// m_id are put into the intent.
					try {
						o_id=Integer.parseInt(map.get("o_id"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					try {
						t_id=Integer.parseInt(map.get("t_id"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					try {
						s_id=Integer.parseInt(map.get("s_id"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					try {
						d_id=Integer.parseInt(map.get("d_id"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					//消息id
					try {
						m_id=Integer.parseInt(map.get("m_id"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					//跳转到课程订单详情页面，或者是跳转到培训订单详情页面
					if ("0".endsWith(m_type)) {
						//课程消息通知，跳转到课程订单详情页面
						startActivity(new Intent(Activity_Notice.this, Activity_KCDDInfo.class).putExtra("o_id", o_id).putExtra("m_id", m_id));
					}else {
						//培训消息通知，跳转到培训订单详情页面
						startActivity(new Intent(Activity_Notice.this, Activity_PXDDInfo.class).putExtra("o_id", o_id).putExtra("m_id", m_id));
					}
				}		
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

	/**
	 * 获取消息内容
	 * 
	 * */
	void getNotice() {
		// 判断网络是否可用
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
			// A load-more that can't be sent gives its page back.
			if (page > 1) {
				page--;
			}
		} else {
			// 创建一个进度条对象并显示
			final LoadDialog dialog = new LoadDialog(Activity_Notice.this,
					R.style.FullHeightDialog);
			// An outside touch can't dismiss the dialog; each handled reply and the error callback
			// cancel it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// 创建请求队列
			final RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
			// 创建请求对象
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URLManager.MessageURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// 获取请求结果对象
							ResultManager result = new ResultManager(response);
							Log.i(TAG, result.toString());
							// 根据结果对象判断请求是否成功
							if (result.getFlag() == 1) {
								// 数据获取成功，取消进度条对象
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// 解析数据
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();
								// 获取json数据类型的数据
								Gson gson = new Gson();
								String resultData = result.getData();
								// 通过gson解析，这里的new
								// TypeToken<List<Map<String,String>>>()这一部分，是固定写法。
								list = gson.fromJson(resultData,
										new TypeToken<List<Map<String, String>>>() {
										}.getType());
								// Later pages append and notify the existing adapter; page 1
								// replaces nlist and binds a new adapter to it.
								if (page > 1) {
									nlist.addAll(list);
									adapter.notifyDataSetChanged();
								} else {
									nlist = list;
									lv_notice.setAdapter(adapter = new NoticeAdapter());
								}
							} else if (result.getFlag() == -1) {
								// 取消进度条对象
								if (dialog.isShowing()) {
									dialog.cancel();

								}
								Toast.makeText(Activity_Notice.this, "网络不给力",
										Toast.LENGTH_SHORT).show();
								if (page > 1) {
									page--;
								}
							} else if (result.getFlag() == 0) {
								// 取消进度条对象
								if (dialog.isShowing()) {
									dialog.cancel();

								}
								Toast.makeText(Activity_Notice.this,
										result.getMsg(), Toast.LENGTH_SHORT)
										.show();
								if (page > 1) {
									page--;
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// 请求失败，取消进度条对象
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_Notice.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
						}
					}) {
				// Volley calls getParams when it builds the body, so the page sent is the value at
				// that moment.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// 封装请求参数到请求对象中
					Map<String, String> map = new HashMap<String, String>();
					// 存入加密后的请求数据
					map.put("data", getNOTICEPostData());
					return map;
				}
			};
			// 将请求对象添加到请求队列中，发送请求
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Reads nlist at call time. getItem returns the message map, and getItemId returns the
	 * position.
	 */
	class NoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			return nlist.size();
		}

		@Override
		public Object getItem(int position) {
			return nlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				view = getLayoutInflater().inflate(R.layout.item_notice, parent, false);
				holder.im_icon = (ImageView) view.findViewById(R.id.im_icon);
				holder.tv_noticetype=(TextView) view.findViewById(R.id.tv_noticetype);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_noticemessage = (TextView) view.findViewById(R.id.tv_noticemessage);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) convertView.getTag();
			}
			//获取一条消息数据
			Map<String, String> map = nlist.get(position);
			// m_type picks the label and the icon family, and m_state picks the icon variant:
			// state "0" uses the _no drawable of that family.
			String m_type=map.get("m_type");
			String m_state=map.get("m_state");
			String m_content=map.get("m_content");
			String m_createtime_str=map.get("m_createtime_str");
			//课程消息
			if ("0".endsWith(m_type)) {
				holder.tv_noticetype.setText("课程通知");
				//根据消息状态选择图标
				if ("0".endsWith(m_state)) {
					holder.im_icon.setImageDrawable(getResources().getDrawable(R.drawable.notice_class_no));
				}else {
					holder.im_icon.setImageDrawable(getResources().getDrawable(R.drawable.notice_class));
				}
			}else {
				holder.tv_noticetype.setText("培训通知");
				if ("0".endsWith(m_state)) {
					holder.im_icon.setImageDrawable(getResources().getDrawable(R.drawable.notice_train_no));
				}else {
					holder.im_icon.setImageDrawable(getResources().getDrawable(R.drawable.notice_train));
				}
			}
			// Every view in the row is set on each call, so a recycled row carries nothing over
			// from an earlier message.
			holder.tv_noticemessage.setText(m_content);
			holder.tv_time.setText(m_createtime_str);
			return view;
		}

		/**
		 * Caches one row's views so that a recycled row skips the findViewById lookups.
		 */
		class Holder {
			public ImageView im_icon;
			public TextView tv_noticetype;
			public TextView tv_time;
			public TextView tv_noticemessage;
		}
	}

	/**
	 * 刷新加载后处理数据
	 * */
	private void onLoad() {
		lv_notice.stopRefresh();
		lv_notice.stopLoadMore();
		lv_notice.setRefreshTime("");
	}

	/**
	 * 下拉刷新时调用的方法
	 * */
	@Override
	public void onRefresh() {
		// Waits 2000 ms, then resets to page 1, queues the request, and closes the pull indicators
		// without waiting for the reply.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = 1;
				getNotice();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// The page is incremented only when the delayed runnable runs. Two pulls inside the 2000
		// ms window advance the page twice. A failed or empty load gives its page back.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page++;
				getNotice();
				onLoad();
			}
		}, 2000);
	}

	/**
	 * 获取消息列表时提交的数据
	 * 
	 * @return
	 */
	String getNOTICEPostData() {
		// For example, t_id 5 on page 2 gives {t_id:"5",page:"2"} before encryption.
		int t_id = TeacherInfoManager.getT_id(this);
		String data = "{t_id:\"" + t_id + "\"," + "page:\"" + page + "\"" + "}";
		// 加密
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
