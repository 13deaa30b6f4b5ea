/*
 * Lets the user pick filters for student demands (sex, stage, subject, price range, tip range and
 * city), posts them to the server and lists the matching demands. Each filter row opens MyDailog,
 * whose callback writes the shared fields level_id, spec_id, t_sex and the four price bounds.
 * getStudentDemand later reads those fields through getPostData when Volley builds the request
 * body. On success the filter form (sv_1) is swapped for the result list (lv_demand). A subject
 * can only be chosen after a stage, and every request outcome calls clear(), which resets all
 * filters except the picked city.
 */
package com.bm.teacher.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.FragmentPage1;
import com.bm.teacher.R;
import com.bm.teacher.dataget.DataList;
import com.bm.teacher.infos.Activity_PeiXunXiangQing;
import com.bm.teacher.lbs.Activity_CityList;
import com.bm.teacher.lbs.LBSManager;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen with two views, the filter form and the result list; only one is visible at a time,
 * and the back button toggles between them before closing.
 */
public class Activity_DemandSearch extends Activity implements
		View.OnClickListener {
	private ImageView im_back;
	private LinearLayout ll_sex, ll_jd, ll_km, ll_money, ll_tip, ll_city;
	private TextView tv_sex, tv_jd, tv_km, tv_money, tv_tip, tv_city;
	private String t_sex;
	/**
	 * Each map holds an id and a name (level_id/level_name or spec_id/spec_name); a dialog index
	 * maps straight to the same index here, because the dialog items are built from these lists in
	 * order.
	 */
	private List<Map<String, String>> levelList, specList;
	private List<String> sexList, moneyList, tipList;
	/**
	 * 0 means no stage or subject chosen; the subject row refuses to open while level_id is 0.
	 */
	private int level_id, spec_id;
	private Button btn_finddemand;
	private ListView lv_demand;
	/**
	 * Rows of the latest search result, read both by the adapter and by the item click handler for
	 * d_id.
	 */
	private List<Map<String, String>> dlist;
	/**
	 * Filled from the "city" shared preference each time a request body is built, separately from
	 * s_city, which comes from the city picker.
	 */
	private String city = "";
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	// A value of 0 means no limit for that bound
	private int price1_max, price1_min, price2_max, price2_min;
	private ScrollView sv_1;
	private String s_city = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity registers itself in App.activities here and removes itself in onDestroy, so
		// the shared list only holds live screens.
		super.onCreate(savedInstanceState);
		this.getActionBar().hide();
		setContentView(R.layout.activity_dsearch);
		App app = (App) this.getApplication();
		app.activities.add(this);
		// Views must be bound before listeners() attaches handlers to them.
		findViews();

		init();

		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		sv_1 = (ScrollView) findViewById(R.id.sv_1);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		ll_jd = (LinearLayout) findViewById(R.id.ll_jd);
		tv_jd = (TextView) findViewById(R.id.tv_jd);
		ll_km = (LinearLayout) findViewById(R.id.ll_km);
		tv_km = (TextView) findViewById(R.id.tv_km);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
		tv_money = (TextView) findViewById(R.id.tv_money);
		ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		tv_city = (TextView) findViewById(R.id.tv_city);
		btn_finddemand = (Button) findViewById(R.id.btn_finddemand);
		lv_demand = (ListView) findViewById(R.id.lv_demand);
		// The screen always opens on the filter form.
		lv_demand.setVisibility(View.GONE);
		sv_1.setVisibility(View.VISIBLE);
	}

	void init() {
		options=ImageLoaderManager.setImageLoder(imageLoader, Activity_DemandSearch.this, R.drawable.student1);
		// These defaults mean "no filter"; clear() restores the same values after each search.
		level_id = spec_id = 0;
		t_sex = "";
		price1_max = 0;
		price1_min = 0;
		price2_max = 0;
		price2_min = 0;
		// The order of these entries matters: MyDailog maps the picked index to price bounds by
		// position, so reordering or inserting an entry changes which bounds are sent.
		moneyList = new ArrayList<String>();
		moneyList.add("不限");
		moneyList.add("<50元");
		moneyList.add("50-80元");
		moneyList.add("80-120元");
		moneyList.add("120元以上");

		tipList = new ArrayList<String>();
		tipList.add("不限");
		tipList.add("<10元");
		tipList.add("10-30元");
		tipList.add("30-50元");
		tipList.add("50元以上");

		sexList = new ArrayList<String>();
		sexList.add("不限");
		sexList.add("男");
		sexList.add("女");

		// Stages come from local data; subjects are loaded later per stage.
		levelList = DataList.LelveDataList(getApplicationContext());

	}

	void listeners() {
		im_back.setOnClickListener(this);
		ll_sex.setOnClickListener(this);
		ll_jd.setOnClickListener(this);
		ll_km.setOnClickListener(this);
		ll_money.setOnClickListener(this);
		ll_tip.setOnClickListener(this);
		ll_city.setOnClickListener(this);
		btn_finddemand.setOnClickListener(this);
		// A tapped row opens the detail screen with that row's d_id, parsed as an int from the
		// result map.
		lv_demand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(Activity_DemandSearch.this,
						Activity_PeiXunXiangQing.class);


				int d_id = Integer.parseInt(dlist.get(position)
						.get("d_id"));
				intent.putExtra("d_id", d_id);

				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dialog type codes passed to MyDailog are 1 stage, 2 subject, 3 sex, 4 price and 5 tip.
		switch (v.getId()) {
		case R.id.im_back:
			// Back from the result list returns to the filter form instead of closing the
			// activity.
			if (lv_demand.getVisibility() == View.VISIBLE) {
				lv_demand.setVisibility(View.GONE);
				sv_1.setVisibility(View.VISIBLE);
			} else {
				this.finish();
			}
			break;
		case R.id.ll_sex:
			MyDailog("请选择性别", sexList, 3);
			break;
		case R.id.ll_jd:
			// Names are copied in levelList order so the dialog index lines up with levelList in
			// the callback.
			List<String> lList = new ArrayList<String>();
			for (int i = 0; i < levelList.size(); i++) {
				lList.add(levelList.get(i).get("level_name"));
			}
			MyDailog("请选择阶段", lList, 1);
			break;
		case R.id.ll_km:
			List<String> sList = new ArrayList<String>();

			if (level_id == 0) {
				Toast.makeText(Activity_DemandSearch.this, "请先选择阶段", Toast.LENGTH_SHORT).show();
				break;
			}

			// The subject list is reloaded for the current stage on every click, so it matches
			// whatever stage was last chosen.
			specList = new ArrayList<Map<String, String>>();
			specList = DataList
					.SpecDataList(getApplicationContext(), level_id + "");

			if (sList != null) {
				sList.clear();
			}

			for (int i = 0; i < specList.size(); i++) {
				sList.add(specList.get(i).get("spec_name"));
			}
			MyDailog("请选择科目", sList, 2);
			break;
		case R.id.ll_money:
			MyDailog("请选择金额", moneyList, 4);
			break;
		case R.id.ll_tip:
			MyDailog("请选择小费", tipList, 5);
			break;
		case R.id.ll_city:
			Intent intent = new Intent(this, Activity_CityList.class);
			// The choice comes back through onActivityResult under the same request code.
			startActivityForResult(intent, FragmentPage1.TOLBS);
			break;

		case R.id.btn_finddemand:
			getStudentDemand();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the city picker's reply is handled; any other result code leaves s_city and the
		// label unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FragmentPage1.TOLBS) {
			// The city picker reports success with result code LBSBACK. An empty or missing name falls
			// back to "嘉兴".
			if (resultCode == FragmentPage1.LBSBACK) {
				String city = data.getStringExtra("city_name");

				if (city != null && city.length() > 0) {
					tv_city.setText(city);
					s_city = city;
				} else {
					tv_city.setText("嘉兴");
					s_city = "嘉兴";
				}
			}
		}
	}

	/**
	 * Shows slist as a picker; the chosen index updates the filter field named by type. For types
	 * 1 and 2 the index is applied to levelList or specList, which relies on slist having been
	 * built from them in the same order.
	 */
	void MyDailog(String title, List<String> slist, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(slist.toArray(new CharSequence[slist.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (type) {
						case 1:
							level_id = Integer.parseInt(levelList.get(which).get("level_id"));
							tv_jd.setText(levelList.get(which).get("level_name"));
							tv_km.setText("请选择");
							// Changing the stage resets the subject, since a subject id belongs to
							// one stage.
							spec_id = 0;
							break;
						case 2:
							// specList is reloaded on each subject click, which keeps it in step
							// with the list this dialog shows.
							spec_id = Integer.parseInt(specList.get(which).get("spec_id"));
							tv_km.setText(specList.get(which).get("spec_name"));
							break;
						case 3:
							t_sex = slist.get(which);
							tv_sex.setText(t_sex);
							// Picking the first entry shows its label but sends an empty sex,
							// which means no filter.
							if (t_sex.equals("不限")) {
								t_sex = "";
							}
							break;
						case 4:
							tv_money.setText(moneyList.get(which));
							// The index picks bounds by position, with 0 meaning open. For
							// example, "50-80元" (index 2) sets min 50 and max 80, while "120元以上"
							// (index 4) sets min 120 and leaves max 0, so there is no upper limit.
							switch (which) {
							case 0:
								price1_max = 0;
								price1_min = 0;
								break;
							case 1:
								price1_max = 50;
								price1_min = 0;
								break;
							case 2:
								price1_max = 80;
								price1_min = 50;
								break;
							case 3:
								price1_max = 120;
								price1_min = 80;
								break;
							case 4:
								price1_max = 0;
								price1_min = 120;
								break;
							default:
								break;
							}
							break;
						case 5:
							tv_tip.setText(tipList.get(which));
							// Same scheme for the tip: "10-30元" (index 2) gives min 10 and max 30,
							// and index 4 gives min 50 with no upper limit.
							switch (which) {
							case 0:
								price2_max = 0;
								price2_min = 0;
								break;
							case 1:
								price2_max = 10;
								price2_min = 0;
								break;
							case 2:
								price2_max = 30;
								price2_min = 10;
								break;
							case 3:
								price2_max = 50;
								price2_min = 30;
								break;
							case 4:
								price2_max = 0;
								price2_min = 50;
								break;
							default:
								break;
							}
							break;
						}
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App app = (App) this.getApplication();
		app.activities.remove(this);
	}

	void getStudentDemand() {
		// Without a network the request is skipped and the filters are kept.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// The loading dialog can't be dismissed by tapping outside; each response branch
			// cancels it.
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			
			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.SearchDemanList, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							// Flag 1 is success, -1 a failure shown as a generic network error,
							// and 0 a failure whose server message is shown.
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								
								List<Map<String, String>> list = new ArrayList<Map<String, String>>();
								
								// If parsing throws, list stays the empty list created above, so
								// an empty result list is shown.
								try {
									Gson gson = new Gson();
									list = gson
											.fromJson(
													manager.getData(),
													new TypeToken<List<Map<String, String>>>() {
													}.getType());
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
								
								dlist = new ArrayList<Map<String, String>>();

								dlist = list;
								lv_demand.setAdapter(new MyKCQQAdapter());

								// Filters are reset even on success, so the next search starts
								// unfiltered unless the user picks again; s_city is not reset.
								clear();
								lv_demand.setVisibility(View.VISIBLE);
								sv_1.setVisibility(View.GONE);

							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								clear();
								Toast.makeText(Activity_DemandSearch.this, "网络错误", Toast.LENGTH_SHORT)
										.show();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								clear();
								Toast.makeText(Activity_DemandSearch.this,
										manager.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							clear();
							Toast.makeText(Activity_DemandSearch.this,
									"网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
						}
					}) {
				// Volley calls this when it builds the request body, so the filter values are read
				// at send time, before the response's clear() runs.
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

	// Builds the search filter as JSON and encrypts it for the request body
	String getPostData() {
		// Latitude and longitude become t_x and t_y in the payload.
		LBSManager lbsManager = new LBSManager(getApplicationContext());
		String t_x = lbsManager.getLat();
		String t_y = lbsManager.getLong();

		try {
			city = getSharedPreferences("city", MODE_PRIVATE).getString("city", "");
		} catch (Exception e) {
			city = "";
			e.printStackTrace();
		}

		// Every value is written as a quoted string, so level_id 2 goes as "2", and price bounds
		// of 0 mean that bound is not limited.
		String data = "{t_sex:\"" + t_sex + "\",level_id:\"" + level_id
				+ "\",t_x:\"" + t_x + "\",t_y:\"" + t_y + "\",spec_id:\""
				+ spec_id + "\",s_city:\"" + s_city + "\",city:\"" + city
				+ "\",price1_max:\"" + price1_max + "\",price1_min:\""
				+ price1_min + "\",price2_max:\"" + price2_max
				+ "\",price2_min:\"" + price2_min + "\"}";
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	class MyKCQQAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes straight from the current dlist.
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
			// Standard holder pattern: views are looked up once per inflated row and reused
			// through the tag.
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.item_kcqq,
						parent, false);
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
				holder.tv_jl = (TextView) convertView.findViewById(R.id.tv_jl);
				holder.tv_xiaofei = (TextView) convertView.findViewById(R.id.tv_xiaofei);

				convertView.setTag(holder);
			} else {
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

			if (dlist.get(position) != null) {
				Map<String, String> map = dlist.get(position);
				if (map.get("s_icon") != null) {
					String sPics = map.get("s_icon");
					imageLoader.displayImage(URLManager.PicURL + sPics,
							holder.im_sicon, options,
							new AnimateFirstDisplayListener());
				} else {
					// Rows without an icon get the first drawable in App.sPicList.
					holder.im_sicon.setImageDrawable(App.sPicList.get(0));
				}
				if (map.get("spec_id") != null) {
					// The title is "level-subject", worked out from the row's spec_id through
					// local lookups. Any lookup failure leaves the title empty.
					try {
						String spec_id = map.get("spec_id");
						String zy = DataList.SpecName(
								Activity_DemandSearch.this, spec_id);
						String level_id = DataList
								.SpecData(Activity_DemandSearch.this, spec_id)
								.get("level_id");
						String jd = DataList.LelveName(
								Activity_DemandSearch.this, level_id);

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
						// Prices must be whole numbers: "80" shows as "￥80", while a value like
						// "80.5" throws and leaves the price empty.
						holder.tv_danjia.setText("￥"
								+ Integer.parseInt((map.get("d_price1"))));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}

				// The tip follows the same whole-number rule as the price.
				if (map.get("d_price2") != null) {
					try {
						holder.tv_xiaofei.setText("￥"
								+ Integer.parseInt((map.get("d_price2"))));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}

				// Shown to one decimal place; for example 2.36 shows as "2.4km", and anything that
				// rounds to 0.0, such as 0.04, shows as "<0.1km".
				if (map.get("distance") != null) {
					try {
						double distance = Double
								.parseDouble(map.get("distance"));
						String gl = new DecimalFormat("0.0").format(distance);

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
	 * Caches the row's child views so getView doesn't search the layout on every bind.
	 */
	class Holder {
		public ImageView im_sicon;
		public TextView tv_cname, tv_sname, tv_skfs, tv_danjia,tv_xiaofei, tv_jl;
	}

	/**
	 * Resets every filter field and its label to the unchosen state; the city label and s_city are
	 * left as they are.
	 */
	void clear() {
		level_id = spec_id = 0;
		t_sex = "";
		price1_max = 0;
		price1_min = 0;
		price2_max = 0;
		price2_min = 0;
		tv_jd.setText("请选择");
		tv_km.setText("请选择");
		tv_money.setText("请选择");
		tv_sex.setText("请选择");
		tv_tip.setText("请选择");
	}
}
