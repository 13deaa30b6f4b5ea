/*
 * Shows the teacher's orders in a pull-to-refresh list, split two ways: by kind (course or
 * training, picked in rg_wodd) and by state (all, awaiting payment, in progress, done, picked in
 * rg_state). init starts two POST requests on the app's Volley queue, and each one sends the
 * teacher id that getPostData reads from the "user" preferences. Each successful response replaces
 * one group of four lists and sorts the rows into subsets by o_state. Every adapter swap picks one
 * of the eight lists from the checked buttons in both groups, and DingdanAdapter reads rb_kcdd
 * again when it draws each row. Item clicks use the same buttons to map a row back to its list and
 * open a detail screen with that order's o_id.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.bm.teacher.newviews.XListView;
import com.bm.teacher.uitil.AnimateFirstDisplayListener;
import com.bm.teacher.uitil.ImageLoaderManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:    我的订单的activity
 */
public class ActivityMyDingDan extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	private ImageView im_back;//返回按钮
	private XListView lv_dingdan;//订单列表
	private RadioGroup rg_wodd;//我的订单的分类按钮
	private RadioGroup rg_state;//订单状态按钮
	/**
	 * The two kind buttons; whichever is checked decides which list group the adapters, item
	 * clicks and DingdanAdapter.getView use. If neither is checked, clicks and rows do nothing.
	 */
	private RadioButton rb_kcdd;
	private RadioButton rb_pxdd;
	private RadioButton rb_all,rb_pay,rb_going,rb_ok;
	/**
	 * Course order group: allList is the whole parsed response, and the other three are subsets
	 * built from each row's o_state ("0", then "1" or "2", then "3"). A successful fetch assigns
	 * new list objects rather than clearing these, so an adapter built earlier still holds the old
	 * list until a new adapter is set.
	 */
	private List<Map<String, String>> allList;//全部列表
	private List<Map<String, String>> payList;//待支付列表
	private List<Map<String, String>> goingList;//进行中列表
	private List<Map<String, String>> okList;//已完成列表
	/**
	 * Training order group, with the same layout and rules as the course group, filled only by
	 * getALLOrderDemand.
	 */
	private List<Map<String, String>> pallList;//全部列表
	private List<Map<String, String>> ppayList;//待支付列表
	private List<Map<String, String>> pgoingList;//进行中列表
	private List<Map<String, String>> pokList;//已完成列表
	/**
	 * options is built once in init and reused for every row icon that DingdanAdapter loads
	 * through this loader.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Created in init; onRefresh and onLoadMore post to it, so they depend on init having run.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: findViews must fill the view fields before init uses lv_dingdan, and
		// before the request callbacks read the radio buttons; listeners then attaches to the same
		// views.
		super.onCreate(savedInstanceState);
		App app=(App)getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_mydingdan);
		findViews();
		init();
		listeners();
	}
	
	/**
	 * 初始化控件
	 */
	void findViews()
	{
		im_back=(ImageView) findViewById(R.id.im_back);
		lv_dingdan=(XListView) findViewById(R.id.lv_dd);
		rg_wodd=(RadioGroup) findViewById(R.id.rg_wddd);
		rg_state=(RadioGroup) findViewById(R.id.rg_state);
		rb_kcdd=(RadioButton) findViewById(R.id.rb_kcdd);
		rb_pxdd=(RadioButton) findViewById(R.id.rb_pxdd);
		rb_all=(RadioButton) findViewById(R.id.rb_all);
		rb_pay=(RadioButton) findViewById(R.id.rb_pay);
		rb_going=(RadioButton) findViewById(R.id.rb_going);
		rb_ok=(RadioButton) findViewById(R.id.rb_ok);
	}
	
	/**
	 * 初始化数据
	 */
	void init()
	{
		
		// Builds the display options for row icons, passing R.drawable.student1 to
		// ImageLoaderManager.
		options=ImageLoaderManager.setImageLoder(imageLoader, ActivityMyDingDan.this, R.drawable.student1);
		allList=new ArrayList<Map<String,String>>();
		payList=new ArrayList<Map<String,String>>();
		goingList=new ArrayList<Map<String,String>>();
		okList=new ArrayList<Map<String,String>>();
		pallList=new ArrayList<Map<String,String>>();
		ppayList=new ArrayList<Map<String,String>>();
		pgoingList=new ArrayList<Map<String,String>>();
		pokList=new ArrayList<Map<String,String>>();
		// Both fetches start here, before any listener is set, and the list has no adapter until a
		// response with flag 1 arrives. With no network, each fetch shows its own toast, so the
		// user sees two.
		getALLOrderCourse();
		getALLOrderDemand();
		// Enables pull-to-load-more in the list, although onLoadMore only stops the indicator and
		// fetches nothing.
		lv_dingdan.setPullLoadEnable(true);
		handler=new Handler();
	}
	
	/**
	 * 设置监听
	 */
	void listeners()
	{
		im_back.setOnClickListener(this);
		lv_dingdan.setXListViewListener(this);
		// Starting label for the refresh time; onLoad later replaces it with an empty string.
		lv_dingdan.setRefreshTime("创建");
		lv_dingdan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code subtracts one from position, treating row 0 as the list header: a tap
				// at position 1 reads index 0 of the list that matches the checked buttons. o_id
				// goes through Integer.parseInt, so a missing or non-numeric value throws here. If
				// no state button is checked, 0 is sent.
				if(rb_kcdd.isChecked())
				{
					Intent intent=new Intent(ActivityMyDingDan.this, Activity_KCDDInfo.class);
					int o_id=0;
					if(rb_all.isChecked())
					{
						o_id=Integer.parseInt(allList.get(position-1).get("o_id"));
					}else if(rb_pay.isChecked())
					{
						o_id=Integer.parseInt(payList.get(position-1).get("o_id"));
					}else if(rb_going.isChecked())
					{
						o_id=Integer.parseInt(goingList.get(position-1).get("o_id"));
					}else if(rb_ok.isChecked())
					{
						o_id=Integer.parseInt(okList.get(position-1).get("o_id"));
					}
					intent.putExtra("o_id", o_id);
					startActivity(intent);
				}else if(rb_pxdd.isChecked())
				{
					Intent intent=new Intent(ActivityMyDingDan.this, Activity_PXDDInfo.class);
					int o_id=0;
					if(rb_all.isChecked())
					{
						o_id=Integer.parseInt(pallList.get(position-1).get("o_id"));
					}else if(rb_pay.isChecked())
					{
						o_id=Integer.parseInt(ppayList.get(position-1).get("o_id"));
					}else if(rb_going.isChecked())
					{
						o_id=Integer.parseInt(pgoingList.get(position-1).get("o_id"));
					}else if(rb_ok.isChecked())
					{
						o_id=Integer.parseInt(pokList.get(position-1).get("o_id"));
					}
					intent.putExtra("o_id", o_id);
					startActivity(intent);
				}
			}
		});
		rg_wodd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching kind sets the "all" list of the new kind and resets the state filter
				// to rb_all. If rb_all was not already checked, that reset also fires rg_state's
				// listener, which reads the updated rb_kcdd and sets the same list again.
				switch (checkedId) {
				case R.id.rb_kcdd:
					lv_dingdan.setAdapter(new DingdanAdapter(allList));
					rb_all.setChecked(true);
					break;
				case R.id.rb_pxdd:
					lv_dingdan.setAdapter(new DingdanAdapter(pallList));
					rb_all.setChecked(true);
					break;
				default:
					break;
				}
			}
		});
		rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The adapter's list depends on both groups: the kind button picks the group of
				// four, and checkedId picks the list within it.
				if(rb_kcdd.isChecked())
				{
					switch (checkedId) {
					case R.id.rb_all:
						lv_dingdan.setAdapter(new DingdanAdapter(allList));
						break;
					case R.id.rb_pay:
						lv_dingdan.setAdapter(new DingdanAdapter(payList));
						break;
					case R.id.rb_going:
						lv_dingdan.setAdapter(new DingdanAdapter(goingList));
						break;
					case R.id.rb_ok:
						lv_dingdan.setAdapter(new DingdanAdapter(okList));
						break;
					default:
						break;
					}
				}else if(rb_pxdd.isChecked())
				{
					switch (checkedId) {
					case R.id.rb_all:
						lv_dingdan.setAdapter(new DingdanAdapter(pallList));
						break;
					case R.id.rb_pay:
						lv_dingdan.setAdapter(new DingdanAdapter(ppayList));
						break;
					case R.id.rb_going:
						lv_dingdan.setAdapter(new DingdanAdapter(pgoingList));
						break;
					case R.id.rb_ok:
						lv_dingdan.setAdapter(new DingdanAdapter(pokList));
						break;
					default:
						break;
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

		default:
			break;
		}
	}

	/**
	 * 停止加载
	 */
	private void onLoad() {
		// Stops both the refresh and the load-more indicators and clears the time label; onRefresh
		// and onLoadMore both end here.
		lv_dingdan.stopRefresh();
		lv_dingdan.stopLoadMore();
		lv_dingdan.setRefreshTime("");
	}

	/**
	 *刷新
	 */
	@Override
	public void onRefresh() {
		// A refresh fetches nothing again. It waits 2000 ms, then only stops the indicator, so the
		// lists keep whatever the startup fetches loaded.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * 获取全部的订单(课程)
	 */
	void getALLOrderCourse()
	{
		// With no network, a toast is shown and the method returns before any dialog or request is
		// created.
		if(!NetWorkStatus.isNetworkAvailable(ActivityMyDingDan.this))
		{
			Toast.makeText(ActivityMyDingDan.this, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each fetch shows its own dialog, so two are open at startup. Each one is closed by its
		// own response or error.
		final LoadDialog dialog=new LoadDialog(ActivityMyDingDan.this, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The shared request queue from App; the request runs asynchronously, and both listeners
		// below are called back on the main thread, so they can touch views.
		RequestQueue requestQueue=App.getRequestQueue(ActivityMyDingDan.this);
		StringRequest stringRequest=new StringRequest(Request.Method.POST, URLManager.AllCourseOrderURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// ResultManager parses the raw response. The branches below handle flag 1
						// (data present), -1 (error) and 0 (no course orders).
						ResultManager result=new ResultManager(response);
						Log.i("Course", result.toString());
						if(result.getFlag()==1)
						{
							if(dialog.isShowing())
							{
								dialog.cancel();
							}
							String data=result.getData();
							// The three subset lists start as new empty lists, while allList is
							// replaced by Gson's parse of data. Example: rows with o_state
							// "0","2","3","1" give payList 1 row, goingList 2, okList 1 and
							// allList 4. A row with any other state appears only under "all".
							allList=new ArrayList<Map<String,String>>();
							payList=new ArrayList<Map<String,String>>();
							goingList=new ArrayList<Map<String,String>>();
							okList=new ArrayList<Map<String,String>>();
							Gson gson=new Gson();
							allList=gson.fromJson(data, new TypeToken<List<Map<String, String>>>(){}.getType());
							for (int i = 0; i < allList.size(); i++) {
								if(allList.get(i).get("o_state").equals("0"))
								{
									payList.add(allList.get(i));
								}else if(allList.get(i).get("o_state").equals("1")||allList.get(i).get("o_state").equals("2"))
								{
									goingList.add(allList.get(i));
								}else if(allList.get(i).get("o_state").equals("3"))
								{
									okList.add(allList.get(i));
								}
							}
							// The adapter is rebuilt from the current buttons, so if the training
							// kind is showing, this course response re-shows a training list
							// without changing it.
							if(rb_kcdd.isChecked())
							{
								if(rb_all.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(allList));
								}else if(rb_pay.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(payList));
								}else if(rb_going.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(goingList));
								}else if(rb_ok.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(okList));
								}
							}else if(rb_pxdd.isChecked())
							{
								if(rb_all.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(pallList));
								}else if(rb_pay.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(ppayList));
								}else if(rb_going.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(pgoingList));
								}else if(rb_ok.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(pokList));
								}
							}
						}else if(result.getFlag()==-1)
						{
							if(dialog.isShowing())
							{
								dialog.cancel();
							}
							// Flag -1 is a server-side failure and shows the same message as a
							// transport error.
							Toast.makeText(ActivityMyDingDan.this, "网络错误", Toast.LENGTH_SHORT).show();
						}else if(result.getFlag()==0)
						{
							if(dialog.isShowing())
							{
								dialog.cancel();
							}
							Toast.makeText(ActivityMyDingDan.this, "抱歉,您还没有课程订单", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport or HTTP failure from Volley: the error is logged, this
						// request's dialog closes and an error toast is shown.
						Log.i("Test", error.toString());
						if(dialog.isShowing())
						{
							dialog.cancel();
						}
						Toast.makeText(ActivityMyDingDan.this, "网络错误", Toast.LENGTH_SHORT).show();
					}
				}){
			// Volley calls this when it builds the POST body. The body is one form field, "data",
			// holding getPostData's result, so the teacher id is read from preferences at that
			// moment and not when the request is created.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("data", getPostData());
				return map;
			};
		};
		requestQueue.add(stringRequest);
	}
	
	/**
	 * 获取全部的订单(培训)
	 */
	void getALLOrderDemand()
	{
		if(!NetWorkStatus.isNetworkAvailable(ActivityMyDingDan.this))
		{
			Toast.makeText(ActivityMyDingDan.this, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Training-order fetch. It mirrors getALLOrderCourse against AllComandOrderURL, and its
		// own dialog is closed by its own callbacks.
		final LoadDialog dialog=new LoadDialog(ActivityMyDingDan.this, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestQueue requestQueue=App.getRequestQueue(ActivityMyDingDan.this);
		StringRequest stringRequest=new StringRequest(Request.Method.POST, URLManager.AllComandOrderURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						ResultManager result=new ResultManager(response);
						Log.i("Demand", result.toString());
						if(result.getFlag()==1)
						{
							if(dialog.isShowing())
							{
								dialog.cancel();
							}
							String data=result.getData();
							// Same split as the course fetch, but it fills pallList, ppayList,
							// pgoingList and pokList from this response's rows.
							pallList=new ArrayList<Map<String,String>>();
							ppayList=new ArrayList<Map<String,String>>();
							pgoingList=new ArrayList<Map<String,String>>();
							pokList=new ArrayList<Map<String,String>>();
							Gson gson=new Gson();
							pallList=gson.fromJson(data, new TypeToken<List<Map<String, String>>>(){}.getType());
							for (int i = 0; i < pallList.size(); i++) {
								if(pallList.get(i).get("o_state").equals("0"))
								{
									ppayList.add(pallList.get(i));
								}else if(pallList.get(i).get("o_state").equals("1")||pallList.get(i).get("o_state").equals("2"))
								{
									pgoingList.add(pallList.get(i));
								}else if(pallList.get(i).get("o_state").equals("3"))
								{
									pokList.add(pallList.get(i));
								}
							}
							// As in the course callback, the shown list follows the current
							// buttons, so a training response shown while the course kind is
							// active re-displays course data.
							if(rb_kcdd.isChecked())
							{
								if(rb_all.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(allList));
								}else if(rb_pay.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(payList));
								}else if(rb_going.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(goingList));
								}else if(rb_ok.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(okList));
								}
							}else if(rb_pxdd.isChecked())
							{
								if(rb_all.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(pallList));
								}else if(rb_pay.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(ppayList));
								}else if(rb_going.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(pgoingList));
								}else if(rb_ok.isChecked())
								{
									lv_dingdan.setAdapter(new DingdanAdapter(pokList));
								}
							}
						}else if(result.getFlag()==-1)
						{
							if(dialog.isShowing())
							{
								dialog.cancel();
							}
							// Flag -1 ends in a toast; flag 0 means the teacher has no training
							// orders.
							Toast.makeText(ActivityMyDingDan.this, "网路错误", Toast.LENGTH_SHORT).show();
						}else if(result.getFlag()==0)
						{
							if(dialog.isShowing())
							{
								dialog.cancel();
							}
							Toast.makeText(ActivityMyDingDan.this, "您还没有培训订单", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// On any Volley error, the loading dialog closes and a generic
						// network-error toast is shown.
						Log.i("Test", error.toString());
						if(dialog.isShowing())
						{
							dialog.cancel();
						}
						Toast.makeText(ActivityMyDingDan.this, "网络错误", Toast.LENGTH_SHORT).show();
					}
				}){
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				// Sends the same teacher payload as the course request, so both requests are
				// scoped to the same t_id.
				map.put("data", getPostData());
				return map;
			};
		};
		requestQueue.add(stringRequest);
	}
	
	/**
	 * 获取添加拼数据
	 * @return 要传的data数据
	 */
	String getPostData()
	{
		// Reads the stored user JSON from the "user" preferences (key "data") and parses it into a
		// string map to get t_id.
		String data,encrypted;
		SharedPreferences sharedPreferences=getSharedPreferences("user", Context.MODE_PRIVATE);
		String userInfo=sharedPreferences.getString("data", "");
		Map<String, String> usermap=new HashMap<String, String>();
		Gson gson=new Gson();
		usermap=gson.fromJson(userInfo, new TypeToken<HashMap<String, String>>(){}.getType());
		int t_id=0;
		// t_id stays 0 if the stored map has no t_id key. Parsing through int also normalizes the
		// text, so "007" is sent as 7.
		if(usermap.get("t_id")!=null)
		{
			t_id=Integer.parseInt(usermap.get("t_id"));
		}
		StringBuilder builder=new StringBuilder();
		{
			// Builds a JSON-like object with an unquoted key. Example: t_id 42 gives {t_id:"42"}.
			builder.append("{t_id:\"");
			builder.append(t_id);
			builder.append("\"}");
		}
		data=builder.toString();
		Log.i("Tag", "data=  "+data);
		// EncryPtionManager.encry encrypts the text. If it throws, the method logs the stack trace
		// and returns the unencrypted string, and that is posted instead.
		try {
			encrypted=EncryPtionManager.encry(data);
			Log.i("Tag", "data=  "+encrypted);
			return encrypted;
		} catch (Exception e) {
			e.printStackTrace();
			return data;
		}
	}
	
	/**
	 * Adapter over one order list. getItem returns null and getItemId returns 0, so the click
	 * listener looks rows up by position in its own list. Which fields a row shows depends on
	 * rb_kcdd at draw time, not on the list it was given.
	 */
	class DingdanAdapter extends BaseAdapter
	{
		List<Map<String, String>> list;
		
		public DingdanAdapter(List<Map<String, String>> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			// The row count is the size of the wrapped list; an empty list shows no rows.
			return list.size();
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
			Holder holder;
			final Map<String, String> map;
			View view=convertView;
			// Both kinds inflate the same item_kcdd layout and fill the same Holder, so a recycled
			// row view from one kind can be reused for the other.
			if(rb_kcdd.isChecked())
			{
				if(view==null)
				{
					view=getLayoutInflater().inflate(R.layout.item_kcdd, null);
					holder=new Holder();
					holder.im_ticon=(ImageView) view.findViewById(R.id.im_ticon);
					holder.tv_cname=(TextView) view.findViewById(R.id.tv_cname);
					holder.tv_sname=(TextView) view.findViewById(R.id.tv_sname);
					holder.tv_fs=(TextView) view.findViewById(R.id.tv_fs);
					holder.tv_ks=(TextView) view.findViewById(R.id.tv_ks);
					holder.tv_state=(TextView) view.findViewById(R.id.tv_state);
					holder.tv_money=(TextView) view.findViewById(R.id.tv_money);
					holder.tv_ddh=(TextView) view.findViewById(R.id.tv_ddh);
					holder.tv_call=(TextView) view.findViewById(R.id.tv_call);
					view.setTag(holder);
				}else {
					holder=(Holder) view.getTag();
				}
				if(list.get(position)!=null)
				{
					map=list.get(position);
					String sPics=map.get("s_icon");
					// The icon URL is URLManager.PicURL with the row's s_icon appended; the loader
					// fetches it asynchronously into the recycled ImageView.
					imageLoader.displayImage(URLManager.PicURL+sPics, holder.im_ticon, options, new AnimateFirstDisplayListener());
					holder.tv_cname.setText(map.get("c_name"));
					holder.tv_sname.setText(map.get("s_name"));
					// State labels: "0" is awaiting payment, "1" or "2" is in progress, and "3" is
					// completed. These are the same groups the fetch callbacks use to build the
					// subset lists.
					if(map.get("o_state").equals("0"))
					{
						holder.tv_state.setText("待付款");
					}else if(map.get("o_state").equals("1")||map.get("o_state").equals("2"))
					{
						holder.tv_state.setText("进行中");
					}else if(map.get("o_state").equals("3"))
					{
						holder.tv_state.setText("已完成");
					}
					// o_visittype "1" is shown as one-to-one and "2" as a multi-person class;
					// other values set no text.
					if(map.get("o_visittype").equals("1"))
					{
						holder.tv_fs.setText("一对一");
					}else if(map.get("o_visittype").equals("2"))
					{
						holder.tv_fs.setText("多人班");
					}
					// Lesson count: o_node followed by the lesson-unit suffix; the price is
					// prefixed with the yuan sign.
					holder.tv_ks.setText(map.get("o_node")+"课时");
					holder.tv_money.setText("￥"+map.get("o_price"));
					holder.tv_ddh.setText(map.get("o_code"));
				}
			}else if(rb_pxdd.isChecked())
			{
				if(view==null)
				{
					view=getLayoutInflater().inflate(R.layout.item_kcdd, null);
					holder=new Holder();
					holder.im_ticon=(ImageView) view.findViewById(R.id.im_ticon);
					holder.tv_cname=(TextView) view.findViewById(R.id.tv_cname);
					holder.tv_sname=(TextView) view.findViewById(R.id.tv_sname);
					holder.tv_fs=(TextView) view.findViewById(R.id.tv_fs);
					holder.tv_ks=(TextView) view.findViewById(R.id.tv_ks);
					holder.tv_state=(TextView) view.findViewById(R.id.tv_state);
					holder.tv_money=(TextView) view.findViewById(R.id.tv_money);
					holder.tv_ddh=(TextView) view.findViewById(R.id.tv_ddh);
					holder.tv_call=(TextView) view.findViewById(R.id.tv_call);
					view.setTag(holder);
				}else {
					holder=(Holder) view.getTag();
				}
				if(list.get(position)!=null)
				{
					map=list.get(position);
					String sPics=map.get("s_icon");
					imageLoader.displayImage(URLManager.PicURL+sPics, holder.im_ticon, options, new AnimateFirstDisplayListener());
					// Training rows have no course name, so the title is level_name and spec_name
					// joined by a hyphen, and the mode comes straight from d_type.
					holder.tv_cname.setText(map.get("level_name")+"-"+map.get("spec_name"));
					holder.tv_sname.setText(map.get("s_name"));
					if(map.get("o_state").equals("0"))
					{
						holder.tv_state.setText("待付款");
					}else if(map.get("o_state").equals("1")||map.get("o_state").equals("2"))
					{
						holder.tv_state.setText("进行中");
					}else if(map.get("o_state").equals("3"))
					{
						holder.tv_state.setText("已完成");
					}
					holder.tv_fs.setText(map.get("d_type"));
					// Every training row shows a fixed count of one lesson.
					holder.tv_ks.setText("1课时");
					holder.tv_money.setText("￥"+map.get("o_price"));
					holder.tv_ddh.setText(map.get("o_code"));
					// Only training rows attach a call handler; course rows never set a listener
					// on tv_call.
					final String smobile=map.get("s_mobile");
					holder.tv_call.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Asks before calling. The confirm text sits on the negative button
							// and launches ACTION_CALL with a tel: URI, which on Android needs the
							// CALL_PHONE permission. The positive button, labelled cancel, does
							// nothing and lets the dialog close.
							new AlertDialog.Builder(ActivityMyDingDan.this)
							.setTitle("警告")
							.setMessage("是否拨打"+smobile+"?")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+smobile));
									startActivity(intent);
								}
							})
							.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						}
					});
				}
			}
			return view;
		}
	}
	
	/**
	 * Caches a row's child views and is stored with setTag, so a recycled row skips its
	 * findViewById lookups. Both kinds use the same holder fields.
	 */
	class Holder
	{
		public ImageView im_ticon;
		public TextView tv_cname;
		public TextView tv_sname;
		public TextView tv_fs;
		public TextView tv_ks;
		public TextView tv_state;
		public TextView tv_money;
		public TextView tv_ddh;
		public TextView tv_call;
	}
}
