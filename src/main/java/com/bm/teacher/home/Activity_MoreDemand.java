/*
 * Shows a paged list of student demands from the server and opens a demand's details when its row
 * is tapped. onCreate binds the views and queues the first request, then sets up the image
 * options, the adapter and the empty list, and adds listeners. getStudentDemand posts an encrypted
 * body that getPostData builds from page, location and the stored city. It parses the reply into
 * maps and either replaces or extends dlist, which MyKCQQAdapter reads to draw rows.
 * Pull-to-refresh resets the shared page counter to 1 and load-more raises it. The counter is
 * stepped back when a later page can't be sent, is rejected, or errors out.
 */
package com.bm.teacher.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.bm.teacher.dataget.DataList;
import com.bm.teacher.infos.Activity_PeiXunXiangQing;
import com.bm.teacher.lbs.LBSManager;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.newviews.XListView;
import com.bm.teacher.uitil.AnimateFirstDisplayListener;
import com.bm.teacher.uitil.ImageLoaderManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多需求页面
 *
 */
public class Activity_MoreDemand extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	private ImageView im_back;
	private XListView lv_demand;
	/**
	 * One map per demand, in server order. The adapter and the item click both index into it, so
	 * page 1 replaces it and later pages append to it.
	 */
	private List<Map<String, String>> dlist;
	private MyKCQQAdapter adapter;
	/**
	 * Page number sent with each request, starting at 1. onLoadMore raises it and each failure
	 * path lowers it again, but only while it is above 1, so it never drops below 1.
	 */
	private int page=1;
	private ImageView im_search;
	/**
	 * Read again from preferences each time getPostData runs.
	 */
	private String city;
	ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Set in init and used for every row's icon.
	 */
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_morepeixun);
		App app=(App) getApplication();
		// The activity is added to the app's activity list here and removed in onDestroy.
		app.activities.add(this);
		// findViews already queues the first request. Volley delivers its reply on the main thread
		// after onCreate returns, and by then init has created the dlist and adapter that the
		// callback uses.
		findViews();
		init();
		listeners();
	}
	void findViews(){
		im_back=(ImageView) findViewById(R.id.im_back);
		lv_demand=(XListView) findViewById(R.id.lv_more);
		im_search=(ImageView) findViewById(R.id.im_search);
		getStudentDemand();
	}
	void init(){
		//获取图片设置对象
		options = ImageLoaderManager.setImageLoder(imageLoader, this, R.drawable.student1);
		// Load-more is enabled, and this activity receives the refresh and load-more callbacks.
		lv_demand.setPullLoadEnable(true);
		lv_demand.setXListViewListener(this);
		lv_demand.setRefreshTime("创建");
		// The adapter is not bound here; the first successful response binds it.
		adapter=new MyKCQQAdapter();
		dlist=new ArrayList<Map<String,String>>();
	}
	void listeners(){
		im_back.setOnClickListener(this);
		im_search.setOnClickListener(this);
		lv_demand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到详情页面
				Intent intent=new Intent(Activity_MoreDemand.this, Activity_PeiXunXiangQing.class);
				// The clicked position is one higher than the dlist index, so position 1 opens
				// dlist.get(0). The d_id value must be an integer string for parseInt.
				int d_id=Integer.parseInt(dlist.get(position-1).get("d_id"));
				intent.putExtra("d_id", d_id);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			//返回
			finish();
			break;
		case R.id.im_search:
			//搜索
			startActivity(new Intent(Activity_MoreDemand.this, Activity_DemandSearch.class));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App app=(App) getApplication();
		app.activities.remove(this);
	}
	/**
	 * 获取学生需求列表
	 */
	void getStudentDemand() {
		if (!NetWorkStatus.isNetworkAvailable(Activity_MoreDemand.this)) {
			Toast.makeText(Activity_MoreDemand.this, "无网络连接", Toast.LENGTH_SHORT)
					.show();
			// A load-more that can't be sent gives its page back.
			if (page > 1) {
				page--;
			}
		} else {
			// 创建一个进度条对象并显示
			final LoadDialog dialog = new LoadDialog(Activity_MoreDemand.this,
					R.style.FullHeightDialog);
			// An outside touch can't dismiss the dialog; each handled reply and the error callback
			// cancel it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// 创建请求队列
			RequestQueue requestQueue = App.getRequestQueue(Activity_MoreDemand.this);
			// 创建请求对象
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST,
					URLManager.StudentDemandSelectURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// 获取请求结果对象
							ResultManager result = new ResultManager(response);
							Log.i("test", result.toString());
							// 根据结果对象判断请求是否成功
							if (result.getFlag() == 1) {
								// 数据获取成功，取消进度条对象
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();
								/**
								 * 解析数据
								 * **/
								try {
									Gson gson = new Gson();
									String resultData = result.getData();
									// 通过gson解析，这里的new
									// TypeToken<List<Map<String,String>>>()这一部分，是固定写法。
									list = gson
											.fromJson(
													resultData,
													new TypeToken<List<Map<String, String>>>() {
													}.getType());
								} catch (JsonSyntaxException e1) {
									e1.printStackTrace();
								}
								// 对数据进行封装
								if (page == 1) {
									dlist = new ArrayList<Map<String, String>>();
									dlist = list;
								} else {
									dlist.addAll(list);
								}
								// The adapter is bound on the first successful load and told of
								// each later one, so a further page keeps the list's position. It
								// reads dlist at call time, so it sees the newly assigned list.
								if (lv_demand.getAdapter() == null) {
									lv_demand.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else if (result.getFlag() == -1) {
								// 请求失败，取消进度条对象
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_MoreDemand.this, "网络错误",
										Toast.LENGTH_SHORT).show();
								if (page > 1) {
									page--;
								}
							} else if (result.getFlag() == 0) {
								// 请求失败，取消进度条对象
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_MoreDemand.this,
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
							Toast.makeText(Activity_MoreDemand.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page--;
							}
						}
					}) {
				// Volley calls getParams when it builds the request body, so getPostData reads
				// page as it stands at that moment.
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// 封装请求参数到请求对象中
					Map<String, String> params = new HashMap<String, String>();
					// 存入加密后的请求数据
					params.put("data", getPostData());
					return params;
				}
			};
			// 将请求对象添加到请求队列中，发送请求
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * 获取需求列表请求所提交的数据
	 * 
	 * @return
	 */
	String getPostData() {
		// If LBSManager throws, both coordinates stay "0".
		LBSManager Lbs=new LBSManager(getApplicationContext());
		// 辅导科目
		int level_id = 0;
		int spec_id = 0;
		// 性别
		String t_sex = "";
		//期望单价
		int price1_max=0,price1_min=0;
		//消费套餐单价
		int price2_max=0,price2_min=0;
		//教师地图坐标
		String t_x="0";
		String t_y="0";
		try {
			t_x=Lbs.getLat();
			t_y=Lbs.getLong();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//获取市区
		try {
			// If reading the preference throws, city is set to "" and the request still goes out.
			SharedPreferences sp2=getSharedPreferences("city", MODE_PRIVATE);
			city=sp2.getString("city", "");
		} catch (Exception e) {
			city="";
			e.printStackTrace();
		}
		// 封装数据
		String data = "{t_sex:\"" + t_sex + "\"," +
				"page:\""+page+"\","+
				"city:\""+city+"\""+","+
				"level_id:\"" + level_id+"\",t_x:\""+t_x+"\",t_y:\""+t_y+"\","
						+ "spec_id:\""+spec_id+"\"," +
						"price1_max:\""+price1_max+"\"," +
						"price1_min:\""+price1_min+"\"," +
						"price2_max:\""+price2_max+"\"," +
						"price2_min:\""+price2_min+"\"" +
						"}";

		// 加密
		try {
			// The body is a brace-wrapped list of unquoted keys with quoted values, for example
			// page 2 gives page:"2". The string is encrypted and sent as the data parameter.
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Draws one row per dlist entry. getItem and getItemId carry no data, so the item click reads
	 * dlist directly.
	 */
	class MyKCQQAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dlist.size();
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
			View view = null;
			Holder holder = null;
			// A new row is inflated and its views cached in a Holder; a recycled row takes its
			// Holder back from the view tag.
			if (convertView == null) {
				holder = new Holder();
				view = getLayoutInflater().inflate(R.layout.item_kcqq, parent, false);
				holder.im_sicon = (ImageView) view.findViewById(R.id.im_sicon);
				holder.tv_cname = (TextView) view.findViewById(R.id.tv_cname);
				holder.tv_sname = (TextView) view.findViewById(R.id.tv_sname);
				holder.tv_skfs = (TextView) view.findViewById(R.id.tv_skfs);
				holder.tv_danjia = (TextView) view.findViewById(R.id.tv_danjia);
				holder.tv_jl = (TextView) view.findViewById(R.id.tv_jl);
				holder.tv_xiaofei=(TextView) view.findViewById(R.id.tv_xiaofei);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) convertView.getTag();
			}
			// A recycled row is cleared first, so a value that is missing or can't be read shows
			// empty rather than another demand's.
			holder.tv_cname.setText("");
			holder.tv_sname.setText("");
			holder.tv_skfs.setText("");
			holder.tv_danjia.setText("");
			holder.tv_xiaofei.setText("");
			holder.tv_jl.setText("");
			// A null entry leaves the row with the cleared, empty labels.
			if (dlist.get(position)!=null) {
				Map<String, String> map=dlist.get(position);
				// With no s_icon, the first drawable in App.sPicList is shown, so a recycled row
				// never keeps another demand's picture.
				if (map.get("s_icon")!=null) {
					String sPics=map.get("s_icon");
					imageLoader.displayImage(URLManager.PicURL+sPics, holder.im_sicon, options, new AnimateFirstDisplayListener());
				}else {
					holder.im_sicon.setImageDrawable(App.sPicList.get(0));
				}
				if (map.get("spec_id")!=null) {
					// The title is "level-subject": the spec_id gives the subject name and its
					// level_id, and the level_id gives the level name. If any lookup throws, the
					// title stays empty.
					try {
						//获取专业
						String spec_id=map.get("spec_id");
						String zy=DataList.SpecName(Activity_MoreDemand.this, spec_id);
						Map<String, String> specMap=DataList.SpecData(Activity_MoreDemand.this, spec_id);
						//专业对应的阶段id
						String level_id=specMap.get("level_id");
						//获取阶段对应的name
						String jd=DataList.LelveName(Activity_MoreDemand.this, level_id);
						holder.tv_cname.setText(jd+"-"+zy);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Name and d_type are shown exactly as the server sent them.
				if (map.get("s_name")!=null) {
					holder.tv_sname.setText(map.get("s_name"));
				}
				if (map.get("d_type")!=null) {
					holder.tv_skfs.setText(map.get("d_type"));
				}
				if (map.get("d_price1")!=null) {
					try {
						// Prices must be integer strings: "120" shows as "￥120". A value like
						// "12.5" throws and the label stays empty.
						holder.tv_danjia.setText("￥"+Integer.parseInt(map.get("d_price1")));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				//消费套餐单价
				if (map.get("d_price2")!=null) {
					try {
						// d_price2 follows the same integer rule as d_price1.
						holder.tv_xiaofei.setText("￥"+Integer.parseInt(map.get("d_price2")));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				if (map.get("distance")!=null) {
					try {
						//把距离保留一位小数
						double distance=Double.parseDouble(map.get("distance"));
						DecimalFormat format=new DecimalFormat("0.0");
						String gl=format.format(distance);
						//是否是0km
						if (gl.equals("0.0")) {
							gl="<0.1";
						}
						holder.tv_jl.setText(gl+"km");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			return view;
		}
		
	}
	/**
	 * Caches one row's views so that a recycled row skips the findViewById lookups.
	 */
	class Holder {
		public ImageView im_sicon;
		public TextView tv_cname, tv_sname, tv_skfs, tv_danjia;
		public TextView tv_jl;
		public TextView tv_xiaofei;
	}
	/**
	 * 刷新加载后处理数据
	 * */
	private void onLoad() {
		//lv_demand.stopRefresh：停止刷新
		lv_demand.stopRefresh();
		//lv_demand.stopLoadMore：停止加载
		lv_demand.stopLoadMore();
		//lv_demand.setRefreshTime：设置刷新时间
		lv_demand.setRefreshTime("");
	}

	/**
	 * 下拉刷新时调用的方法
	 * */
	@Override
	public void onRefresh() {
		// Page 1 makes the reply replace dlist rather than append to it.
		page=1;
		getStudentDemand();
		// onLoad runs right after the request is queued, so the pull indicators close before the
		// reply arrives; the LoadDialog shows progress until then.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request so getPostData sends the next page number; a
		// failed or empty load gives it back.
		page++;
		getStudentDemand();
		onLoad();
	}
}
