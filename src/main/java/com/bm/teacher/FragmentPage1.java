/*
 * Shows the teacher's home page: a pull-to-refresh list of student demands near the chosen city,
 * with links to a city picker, notices and more demands. On view creation it resolves the city
 * (saved preference first, then location lookup), starts one POST request, and fills the list when
 * the reply arrives. The reply replaces the shared clist field, which the adapter and the item
 * click handler both read by position. Picking a city or pulling down repeats the same request.
 * Customer service contacts from the reply are cached in preferences.
 */
package com.bm.teacher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.dataget.DataList;
import com.bm.teacher.home.Activity_MoreDemand;
import com.bm.teacher.home.Activity_Notice;
import com.bm.teacher.infos.Activity_PeiXunXiangQing;
import com.bm.teacher.lbs.Activity_CityList;
import com.bm.teacher.lbs.LBSManager;
import com.bm.teacher.login.LoginMsgManager;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.newviews.PullDownElasticImp;
import com.bm.teacher.newviews.PullDownScrollView;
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

public class FragmentPage1 extends Fragment implements View.OnClickListener,
		PullDownScrollView.RefreshListener {
	/**
	 * Request code used when opening the city list; onActivityResult only acts on it when the
	 * result code is LBSBACK.
	 */
	public static final int TOLBS = 0;
	public static final int LBSBACK = 1;
	private TextView tv_position;
	private LinearLayout ll_citylist;
	private ListView lv_kcqq;
	/**
	 * Demand rows from the last successful reply; each map holds string fields such as d_id,
	 * s_icon, spec_id and distance.
	 */
	private List<Map<String, String>> clist;
	private ImageView im_more;
	private ImageView im_notice;
	private PullDownScrollView pullDownScrollView1;
	private LBSManager lbsManager;// 定位插件
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;// 异步加载图片
	/**
	 * Current city name, mirrored in the "city" preferences file and re-read there before every
	 * request.
	 */
	private String city = "";
	/**
	 * Customer service entries from the reply; only their "config_describe" values are persisted.
	 */
	private Map<String, String> kf400, qq;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_1, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be found before init, which uses the list, the position label and the scroll
		// view.
		findViews(view);
		init();
		listeners();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The demand request is tagged with this fragment; once it is destroyed its reply is dropped,
	 * as there is no activity left to show it in.
	 */
	@Override
	public void onDestroy() {
		App.getRequestQueue(getActivity()).cancelAll(this);
		super.onDestroy();
	}

	void findViews(View view) {
		lv_kcqq = (ListView) view.findViewById(R.id.lv_kcqq);
		im_more = (ImageView) view.findViewById(R.id.im_more);
		im_notice = (ImageView) view.findViewById(R.id.im_notice);
		ll_citylist = (LinearLayout) view.findViewById(R.id.ll_citylist);
		tv_position = (TextView) view.findViewById(R.id.tv_position);
		pullDownScrollView1 = (PullDownScrollView) view
				.findViewById(R.id.pullDownScrollView1);
	}

	/**
	 * Sets up image loading and pull-down, then resolves the city and starts the first load. The
	 * three collections are created after the request is sent; the request completes later on the
	 * main thread and then replaces clist.
	 */
	void init() {
		options = ImageLoaderManager.setImageLoder(imageLoader, getActivity(),
				R.drawable.student1);// 异步加载图片参数
		lbsManager = new LBSManager(getActivity());// 获取位置信息
		pullDownScrollView1.setRefreshListener(this);
		pullDownScrollView1.setPullDownElastic(new PullDownElasticImp(
				getActivity()));

		try {
			city = getActivity().getSharedPreferences("city", Context.MODE_PRIVATE).getString(
					"city", "");
		} catch (Exception e) {
			city = "";
			e.printStackTrace();
		}
		// A saved city wins; otherwise the location lookup is used and saved, so later launches
		// skip it.
		if (city.length() > 0) {
			tv_position.setText(city);
		} else {
			try {
				city = new LBSManager(getActivity().getApplicationContext())
						.getCity();
				tv_position.setText(city);
				getActivity().getSharedPreferences("city", Context.MODE_PRIVATE).edit()
						.putString("city", city).commit();
			} catch (Exception e) {
				// Fallback label when the lookup fails; it is not saved, so the next launch tries
				// the lookup again.
				tv_position.setText("嘉兴");
				e.printStackTrace();
			}
		}
		getStudentDemand();

		clist = new ArrayList<Map<String, String>>();
		kf400 = new HashMap<String, String>();
		qq = new HashMap<String, String>();
	}

	void listeners() {
		ll_citylist.setOnClickListener(this);
		im_more.setOnClickListener(this);
		im_notice.setOnClickListener(this);
		lv_kcqq.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent(getActivity(),
							Activity_PeiXunXiangQing.class);
					// A missing or non-numeric d_id throws NumberFormatException
					// (Integer.parseInt(null) included), which is caught, so the tap simply does
					// nothing.
					int d_id = Integer.parseInt(clist.get(position).get("d_id"));
					intent.putExtra("d_id", d_id);
					startActivity(intent);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_citylist:
			startActivityForResult(new Intent(getActivity(),
					Activity_CityList.class), TOLBS);
			break;
		case R.id.im_notice:
			startActivity(new Intent(getActivity(), Activity_Notice.class));
			break;
		case R.id.im_more:
			startActivity(new Intent(getActivity(), Activity_MoreDemand.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TOLBS && resultCode == LBSBACK) {
			String cityName = data.getStringExtra("city_name");
			// An empty or missing name leaves the saved city unchanged and only shows the fallback
			// label; the reload then still uses the saved city.
			if (cityName != null && cityName.length() > 0) {
				tv_position.setText(cityName);
				try {
					getActivity().getSharedPreferences("city", Context.MODE_PRIVATE).edit()
							.putString("city", cityName).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				tv_position.setText("嘉兴");
			}
			// Reloads even when no name came back, since getPostData reads the city from
			// preferences.
			getStudentDemand();
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class Holder {
		public ImageView im_sicon;// 家长头像
		public TextView tv_cname;// 课程（级别-专业）
		public TextView tv_sname;// 家长姓名
		public TextView tv_skfs;// 授课方式
		public TextView tv_danjia;// 单价
		public TextView tv_xiaofei;// 消费
		public TextView tv_jl;// 距离
	}

	/**
	 * Sizes a list to its full content so it can sit inside the scroll view without scrolling
	 * itself. Each row is measured unconstrained and summed, then dividers between rows and 100
	 * extra pixels are added; e.g. 3 rows of 120 px with a 2 px divider give 360 + 4 + 100 = 464
	 * px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) { // 计算
		// listview高度
		if (listView == null)
			return;

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()
			// 返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
				+ 100;// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	class MyKCQQAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Shows at most the first 10 demands; e.g. 14 rows in clist still give 10 list items.
			return clist.size() <= 10 ? clist.size() : 10;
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
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater(getArguments()).inflate(
						R.layout.item_kcqq, parent, false);
				holder.im_sicon = (ImageView) convertView
						.findViewById(R.id.im_sicon);
				holder.tv_cname = (TextView) convertView
						.findViewById(R.id.tv_cname);
				holder.tv_sname = (TextView) convertView
						.findViewById(R.id.tv_sname);
				holder.tv_skfs = (TextView) convertView
						.findViewById(R.id.tv_skfs);
				holder.tv_danjia = (TextView) convertView
						.findViewById(R.id.tv_danjia);
				holder.tv_xiaofei = (TextView) convertView
						.findViewById(R.id.tv_xiaofei);
				holder.tv_jl = (TextView) convertView.findViewById(R.id.tv_jl);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Each field below is set only when its key is present, so absent fields keep whatever
			// text the recycled row last showed.
			if (clist.get(position) != null) {
				Map<String, String> map = clist.get(position);
				if (map.get("s_icon") != null) {
					String spics = map.get("s_icon");
					imageLoader.displayImage(URLManager.PicURL + spics,
							holder.im_sicon, options,
							new AnimateFirstDisplayListener());
				} else {// 显示默认的 学生头像
					// Without an icon path the first picture in App.sPicList is shown instead of
					// loading from the server.
					holder.im_sicon.setImageDrawable(App.sPicList.get(0));
				}
				if (map.get("spec_id") != null) {
					try {
						String spec_id = map.get("spec_id");
						// The course label is built as "level-specialty": the specialty name comes
						// from spec_id, and its level_id is looked up to get the level name; any
						// lookup failure leaves the label unchanged.
						String zy = DataList.SpecName(getActivity(), spec_id);
						String level_id = DataList.SpecData(getActivity(),
								spec_id).get("level_id");
						String jd = DataList.LelveName(getActivity(), level_id);
						holder.tv_cname.setText(jd + "-" + zy);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (map.get("s_name") != null) {
					holder.tv_sname.setText(map.get("s_name"));
				}
				if (map.get("d_type") != null) {
					holder.tv_skfs.setText(map.get("d_type"));
				}
				if (map.get("d_price1") != null) {
					try {
						// Prices are parsed as integers so a value like "80" shows as "￥80"; a
						// decimal value such as "80.5" fails parsing and is left out.
						holder.tv_danjia.setText("￥"
								+ Integer.parseInt(map.get("d_price1")));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				if (map.get("d_price2") != null) {
					try {
						holder.tv_xiaofei.setText("￥"
								+ Integer.parseInt(map.get("d_price2")));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				if (map.get("distance") != null) {
					try {
						double distance = Double.parseDouble(map
								.get("distance"));
						DecimalFormat decimalFormat = new DecimalFormat("0.0");// 小数点后面一位
						String gl = decimalFormat.format(distance);
						// Distances under 0.05 km round to "0.0" and are shown as "<0.1km"; e.g.
						// 2.36 shows as "2.4km".
						if (gl.equals("0.0")) {
							gl = "<0.1";
						}
						holder.tv_jl.setText(gl + "km");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * 获取学生需求数据
	 */
	void getStudentDemand() {
		// Without a network only a toast is shown; the list keeps its current rows.
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(getActivity(),
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue requestQueue = App.getRequestQueue(getActivity());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.StudentDemandURL2,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager resultManager = new ResultManager(
									response);
							Log.e("test", resultManager.toString());
							// The reply's flag selects the branch: 1 fills the list, -1 reports a
							// network error, 0 clears the list.
							if (resultManager.getFlag() == 1) {// 成功
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								try {
									String ListStr = resultManager.getData();
									Gson gson = new Gson();
									HomeJson info = gson.fromJson(ListStr,
											new TypeToken<HomeJson>() {
											}.getType());
									// Replacing clist and then setting a new adapter is needed
									// because the adapter reads clist directly; the height must be
									// recomputed after the adapter changes.
									clist = info.list;
									lv_kcqq.setAdapter(new MyKCQQAdapter());
									setListViewHeightBasedOnChildren(lv_kcqq);
									int count = info.count;
									// A positive unread count switches the notice icon to the
									// message image.
									if (count > 0) {
										im_notice.setImageDrawable(getResources().getDrawable(R.drawable.bar_message_no));
									}
									kf400 = info.kf400;
									qq = info.qq;

									// Contacts are saved only when both entries are in the reply,
									// so a partial reply keeps the previously saved pair.
									if (kf400 != null && qq != null) {
										//客服保存到本地
										SharedPreferences sl_kfinfo = getActivity().getSharedPreferences("kfinfo", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sl_kfinfo.edit();
										editor.putString("kf400", kf400.get("config_describe"));
										editor.putString("qq", qq.get("config_describe"));
										editor.apply();
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
							} else if (resultManager.getFlag() == -1) {// 网络错误
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(getActivity(), "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (resultManager.getFlag() == 0) {// 失败
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// A failed query empties the list rather than leaving the old rows
								// visible.
								clist = new ArrayList<Map<String, String>>();
								lv_kcqq.setAdapter(new MyKCQQAdapter());
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(getActivity(), "网络长时间未响应,请检查网络",
									Toast.LENGTH_SHORT).show();
						}

					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// The whole query travels as one form field named "data", built when Volley
					// sends the request.
					params.put("data", getPostData());
					return params;
				}
			};
			// Tagging with the fragment lets onDestroy cancel this request.
			stringRequest.setTag(this);
			requestQueue.add(stringRequest);
		}
	}

	/**
	 * Builds the query for the first page of demands. The teacher's sex and four specialties come
	 * from the user JSON saved in the "user" preferences file; any missing, empty or non-numeric
	 * value falls back to "" or 0, meaning no restriction. Coordinates default to "0" when the
	 * location lookup throws, and t_id is 0 unless logged in.
	 */
	String getPostData() {
		int t_id = 0;// 用户
		int page = 1;// 当前页
		String t_sex = "";// 老师性别
		int t_spec1 = 0;// 需求专业
		int t_spec2 = 0;// 需求专业
		int t_spec3 = 0; // 需求专业
		int t_spec4 = 0;// 需求专业
		String t_x = "0";// 当前老师的坐标x
		String t_y = "0";// 当前老师的坐标y

		Map<String, String> user = new HashMap<String, String>();
		try {
			String userStr = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE)
					.getString("data", "");
			Gson gson = new Gson();
			// An empty saved string makes Gson return null, which the null branch below treats as
			// "no restriction".
			user = gson.fromJson(userStr, new TypeToken<Map<String, String>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (user == null) {
			t_sex = "";// 不限
			t_spec1 = 0;// 不限
			t_spec2 = 0;
			t_spec3 = 0;
			t_spec4 = 0;
		} else {
			if (user.get("t_sex") != null && user.get("t_sex").length() != 0) {
				t_sex = user.get("t_sex");
			} else {
				t_sex = "";// 不限
			}

			if (user.get("t_spec1") != null
					&& user.get("t_spec1").length() != 0) {
				try {
					t_spec1 = Integer.parseInt(user.get("t_spec1"));
				} catch (NumberFormatException e) {
					t_spec1 = 0;
					e.printStackTrace();
				}
			} else {
				t_spec1 = 0;// 不限
			}

			if (user.get("t_spec2") != null
					&& user.get("t_spec2").length() != 0) {
				try {
					t_spec2 = Integer.parseInt(user.get("t_spec2"));
				} catch (NumberFormatException e) {
					t_spec2 = 0;
					e.printStackTrace();
				}
			} else {
				t_spec2 = 0;// 不限
			}

			if (user.get("t_spec3") != null
					&& user.get("t_spec3").length() != 0) {
				try {
					t_spec3 = Integer.parseInt(user.get("t_spec3"));
				} catch (NumberFormatException e) {
					t_spec3 = 0;
					e.printStackTrace();
				}
			} else {
				t_spec3 = 0;// 不限
			}

			if (user.get("t_spec4") != null
					&& user.get("t_spec4").length() != 0) {
				try {
					t_spec4 = Integer.parseInt(user.get("t_spec4"));
				} catch (NumberFormatException e) {
					t_spec4 = 0;
					e.printStackTrace();
				}
			} else {
				t_spec4 = 0;// 不限
			}
		}

		try {
			t_x = lbsManager.getLat();// 当前老师的坐标x
			t_y = lbsManager.getLong();// 当前老师的坐标y
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (LoginMsgManager.ifLogin(getActivity())) {
			t_id = TeacherInfoManager.getT_id(getActivity());
		} else {
			t_id = 0;
		}

		try {
			city = getActivity().getSharedPreferences("city", Context.MODE_PRIVATE).getString(
					"city", "");
		} catch (Exception e) {
			city = "";
			e.printStackTrace();
		}

		// Keys are written without quotes and every value, numbers included, as a quoted string;
		// city is taken from preferences just above.
		String postData = "{t_sex:\"" + t_sex + "\"," + "t_id:\"" + t_id
				+ "\"," + "page:\"" + page + "\"," + "city:\"" + city + "\","
				+ "t_spec1:\"" + t_spec1 + "\"," + "t_x:\"" + t_x + "\","
				+ "t_y:\"" + t_y + "\"," + "t_spec2:\"" + t_spec2 + "\","
				+ "t_spec3:\"" + t_spec3 + "\"," + "t_spec4:\"" + t_spec4
				+ "\"}";
		try {
			// If encryption throws, the unencrypted string is posted instead.
			postData = EncryPtionManager.encry(postData);
			Log.i("Tag", "data=  " + postData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// After a second, closes the pull-down header, then reloads; the load dialog shows the
		// progress of the request.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullDownScrollView1.finishRefresh();
				getStudentDemand();// 下拉刷新
			}
		}, 1000);
	}
}
