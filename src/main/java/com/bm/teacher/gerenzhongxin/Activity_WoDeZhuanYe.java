/*
 * Lets a teacher edit their age, teaching style and up to four level/specialty pairs, then saves
 * them to the server. onCreate binds the views, init fills the level names and restores the
 * profile saved as JSON under "user"/"data", and listeners wires the clicks. Tapping a level row
 * opens a dialog over dataList1; picking a level reloads that row's specialty list in mlist0N.
 * Tapping a specialty row rebuilds dataList0N from mlist0N and opens a second dialog, so the two
 * lists must stay index-aligned. Save reads the text fields and posts the encrypted body from
 * getPostData; on success the server's returned data replaces the stored profile.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * @content 老师修改专业介绍页面
 * 
 */
public class Activity_WoDeZhuanYe extends Activity implements View.OnClickListener {

	/**
	 * 顶部返回按钮
	 */
	private ImageView im_back;
	/**
	 * 年龄输入框
	 */
	private EditText ed_age;
	/**
	 * 授课风格，输入框
	 */
	private EditText ed_review;

	/**
	 * Rows come in four numbered groups: row N uses ll_jdN and tv_jdN for the level, and ll_kmN
	 * and tv_kmN for the specialty; every handler keeps that numbering.
	 */
	private LinearLayout ll_jd1;

	private TextView tv_jd1;

	private LinearLayout ll_km1;
	private TextView tv_km1;

	private LinearLayout ll_jd2;

	private TextView tv_jd2;

	private LinearLayout ll_km2;
	private TextView tv_km2;

	private LinearLayout ll_jd3;

	private TextView tv_jd3;

	private LinearLayout ll_km3;
	private TextView tv_km3;

	private LinearLayout ll_jd4;

	private TextView tv_jd4;

	private LinearLayout ll_km4;
	private TextView tv_km4;
	/**
	 * 保存按钮
	 */
	private Button btn_save;

	/**
	 * mlist1 holds all levels as maps with "level_name" and "level_id". Each mlist0N holds the
	 * specialties (with "spec_name" and "spec_id") for row N's current level, and stays null until
	 * a level is known for that row.
	 */
	private List<Map<String, String>> mlist1;
	private List<Map<String, String>> mlist01;
	private List<Map<String, String>> mlist02;
	private List<Map<String, String>> mlist03;
	private List<Map<String, String>> mlist04;

	/**
	 * dataList1 is built in mlist1 order, so a dialog index picks the matching mlist1 entry; each
	 * dataList0N is rebuilt from mlist0N on every specialty tap to keep the same alignment.
	 */
	private List<String> dataList1;
	private List<String> dataList01;
	private List<String> dataList02;
	private List<String> dataList03;
	private List<String> dataList04;

	/**
	 * 一级ui专业选择
	 */
	private int t_spec1 = 0;
	/**
	 * 二级ui专业选择
	 */
	private int t_spec2 = 0;
	/**
	 * 三级ui专业选择
	 */
	private int t_spec3 = 0;
	/**
	 * 四级ui专业选择
	 */
	private int t_spec4 = 0;
	/**
	 * 阶段选择1
	 */

	private int t_level1 = 0;
	/**
	 * 阶段选择2
	 */
	private int t_level2 = 0;
	/**
	 * 阶段选择3
	 */
	private int t_level3 = 0;
	/**
	 * 阶段选择4
	 */
	private int t_level4 = 0;
	/**
	 * 年龄输入控制
	 */
	private int t_age = 0;
	/**
	 * 授课风格控制
	 */
	private String t_review = "";
	/**
	 * t_id 唯一标识
	 */
	private int t_id = 0;

	/**
	 * The steps run in order because findViews needs the inflated layout and init writes into the
	 * views it finds; the activity joins app.activities here and leaves it in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_wodezhuanye);
		App app = (App) getApplication();
		app.activities.add(this);
		// Keeps the keyboard closed when the screen opens, even though it holds two EditTexts.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ed_age = (EditText) findViewById(R.id.ed_age);
		ed_review = (EditText) findViewById(R.id.ed_review);
		ll_jd1 = (LinearLayout) findViewById(R.id.ll_jd1);
		tv_jd1 = (TextView) findViewById(R.id.tv_jd1);
		ll_km1 = (LinearLayout) findViewById(R.id.ll_km1);
		tv_km1 = (TextView) findViewById(R.id.tv_km1);

		ll_jd2 = (LinearLayout) findViewById(R.id.ll_jd2);
		tv_jd2 = (TextView) findViewById(R.id.tv_jd2);
		ll_km2 = (LinearLayout) findViewById(R.id.ll_km2);
		tv_km2 = (TextView) findViewById(R.id.tv_km2);

		ll_jd3 = (LinearLayout) findViewById(R.id.ll_jd3);
		tv_jd3 = (TextView) findViewById(R.id.tv_jd3);
		ll_km3 = (LinearLayout) findViewById(R.id.ll_km3);
		tv_km3 = (TextView) findViewById(R.id.tv_km3);

		ll_jd4 = (LinearLayout) findViewById(R.id.ll_jd4);
		tv_jd4 = (TextView) findViewById(R.id.tv_jd4);
		ll_km4 = (LinearLayout) findViewById(R.id.ll_km4);
		tv_km4 = (TextView) findViewById(R.id.tv_km4);

		btn_save = (Button) findViewById(R.id.btn_save);

	}

	/**
	 * Fills the level choices, then restores the saved profile into the fields, the row labels and
	 * the t_* ids that getPostData later sends.
	 */
	void init() {

		// 一级ui数据
		mlist1 = DataList.LelveDataList(this);
		dataList1 = new ArrayList<String>();
		dataList01 = new ArrayList<String>();
		dataList02 = new ArrayList<String>();
		dataList03 = new ArrayList<String>();
		dataList04 = new ArrayList<String>();

		for (int i = 0; i < mlist1.size(); i++) {
			dataList1.add(mlist1.get(i).get("level_name"));
		}
		
		
		// Reads the same preference key that a successful save overwrites, so reopening the screen
		// shows the values just saved.
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		String data = sp.getString("data", "");

		Map<String, String> map = new HashMap<String, String>();
		Gson gson = new Gson();
		map = gson.fromJson(data, new TypeToken<Map<String, String>>() {
		}.getType());

		// 获取老师的个人资料完成
		if (map.get("t_age") != null && !(map.get("t_age").length() == 0)) {
			ed_age.setText(map.get("t_age"));
		}

		if (map.get("t_review") != null
				&& !(map.get("t_review").length() == 0)) {
			ed_review.setText(map.get("t_review"));
		}

		// 完成数据动态显示
		// 获取spec_id，得到专业名称，专业阶段，
		if (map.get("t_spec1") != null && !(map.get("t_spec1").length() == 0)
				&& !map.get("t_spec1").equals("0")) {
			// A stored id of "" or "0" means the row is unused and is skipped. Otherwise SpecData
			// gives the specialty's "level_id" and "spec_name": the level name is shown, t_level1
			// is set, and mlist01 is loaded so the row-1 specialty dialog works without picking
			// the level again. If the id does not parse, t_spec1 stays 0 and the outer catch skips
			// the row.
			try {
				t_spec1 = Integer.parseInt(map.get("t_spec1"));
				Map<String, String> smap = DataList.SpecData(
						getApplicationContext(), map.get("t_spec1"));
				try {
					tv_jd1.setText(DataList.LelveName(getApplicationContext(),
							smap.get("level_id")));
					t_level1 = Integer.parseInt(smap.get("level_id"));
					if (mlist01 != null && mlist01.size() != 0) {
						mlist01.clear();
					}

					mlist01 = DataList.SpecDataList(this,
							smap.get("level_id"));

					tv_km1.setText(smap.get("spec_name"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (map.get("t_spec2") != null && !(map.get("t_spec2").length() == 0)
				&& !map.get("t_spec2").equals("0")) {
			// Unlike row 1, the level label, the list load and the specialty label each have their
			// own try. A failure in the level lookup still lets mlist02 load and tv_km2 show the
			// name.
			try {
				t_spec2 = Integer.parseInt(map.get("t_spec2"));
				Map<String, String> smap = DataList.SpecData(
						getApplicationContext(), map.get("t_spec2"));
				try {
					tv_jd2.setText(DataList.LelveName(getApplicationContext(),
							smap.get("level_id")));

					t_level2 = Integer.parseInt(smap.get("level_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mlist02 != null && mlist02.size() != 0) {
					mlist02.clear();
				}
				try {
					mlist02 = DataList.SpecDataList(this,
							smap.get("level_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					tv_km2.setText(smap.get("spec_name"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (map.get("t_spec3") != null && !(map.get("t_spec3").length() == 0)
				&& !map.get("t_spec3").equals("0")) {
			// Here the list load and the specialty label share one try. If loading mlist03 fails,
			// tv_km3 is not set, but the level part above is kept.
			try {
				t_spec3 = Integer.parseInt(map.get("t_spec3"));
				Map<String, String> smap = DataList.SpecData(
						getApplicationContext(), map.get("t_spec3"));
				try {
					tv_jd3.setText(DataList.LelveName(getApplicationContext(),
							smap.get("level_id")));
					t_level3 = Integer.parseInt(smap.get("level_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mlist03 != null && mlist03.size() != 0) {
					mlist03.clear();
				}
				try {
					mlist03 = DataList.SpecDataList(this,
							smap.get("level_id"));
					tv_km3.setText(smap.get("spec_name"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (map.get("t_spec4") != null && !(map.get("t_spec4").length() == 0)
				&& !map.get("t_spec4").equals("0")) {
			// Same restore as row 3, for row 4.
			try {
				t_spec4 = Integer.parseInt(map.get("t_spec4"));
				Map<String, String> smap = DataList.SpecData(
						getApplicationContext(), map.get("t_spec4"));
				try {

					tv_jd4.setText(DataList.LelveName(getApplicationContext(),
							smap.get("level_id")));
					t_level4 = Integer.parseInt(smap.get("level_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mlist04 != null && mlist04.size() != 0) {
					mlist04.clear();
				}

				try {
					mlist04 = DataList.SpecDataList(this,
							smap.get("level_id"));
					tv_km4.setText(smap.get("spec_name"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		//完成数据专业数据显示
	}

	void InitMessage(Map<String,String> map){
	}
	
	/**
	 * Registers the handlers for the text fields and then routes every row, the back icon and save
	 * to onClick.
	 */
	void listeners() {
		ed_review.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 屏蔽回车键. The keyboard's action key calls this with no key event.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}

				return false;
			}
		});
		// Strips a leading zero as the user types. For example, "05" parses to 5 and the field is
		// reset to "5"; that reset fires this callback again with length 1, so the loop stops
		// there. "0" alone is left as it is.
		ed_age.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 去掉年龄开头的0
				if (s.length() > 1) {
					if (s.charAt(0) == "0".charAt(0)) {
						int age = Integer.parseInt(s.toString());
						ed_age.setText(age + "");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ll_jd1.setOnClickListener(this);
		ll_jd2.setOnClickListener(this);
		ll_jd3.setOnClickListener(this);
		ll_jd4.setOnClickListener(this);
		ll_km1.setOnClickListener(this);
		ll_km2.setOnClickListener(this);
		ll_km3.setOnClickListener(this);
		ll_km4.setOnClickListener(this);
		im_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	/**
	 * Level rows open the dialog with types 1–4 and specialty rows with types 5–8. A specialty row
	 * reacts only when its mlist0N is non-empty, so tapping it before a level is set does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.ll_jd1:
			MyDailog("请选择阶段", dataList1, 1);
			break;
		// Rebuilds dataList01 from the current mlist01 so the names shown match the indexes that
		// type 5 reads back from mlist01.
		case R.id.ll_km1:

			if (mlist01 != null && mlist01.size() != 0) {
				if (dataList01.size() != 0) {
					dataList01.clear();
				}

				for (int i = 0; i < mlist01.size(); i++) {
					dataList01.add(mlist01.get(i).get("spec_name"));
				}
				MyDailog("请选择专业", dataList01, 5);
			}
			break;
		case R.id.ll_jd2:
			MyDailog("请选择阶段", dataList1, 2);
			break;
		case R.id.ll_km2:
			if (mlist02 != null && mlist02.size() != 0) {
				if (dataList02.size() != 0) {
					dataList02.clear();
				}

				for (int i = 0; i < mlist02.size(); i++) {
					dataList02.add(mlist02.get(i).get("spec_name"));
				}
				MyDailog("请选择专业", dataList02, 6);
			}
			break;
		case R.id.ll_jd3:
			MyDailog("请选择阶段", dataList1, 3);
			break;
		case R.id.ll_km3:
			if (mlist03 != null && mlist03.size() != 0) {
				if (dataList03.size() != 0) {
					dataList03.clear();
				}

				for (int i = 0; i < mlist03.size(); i++) {
					dataList03.add(mlist03.get(i).get("spec_name"));
				}
				MyDailog("请选择专业", dataList03, 7);
			}
			break;
		case R.id.ll_jd4:
			MyDailog("请选择阶段", dataList1, 4);
			break;
		case R.id.ll_km4:
			if (mlist04 != null && mlist04.size() != 0) {
				if (dataList04.size() != 0) {
					dataList04.clear();
				}

				for (int i = 0; i < mlist04.size(); i++) {
					dataList04.add(mlist04.get(i).get("spec_name"));
				}
				MyDailog("请选择专业", dataList04, 8);
			}
			break;
		// If the age field is empty or not a number, the parse fails and t_age keeps its previous
		// value; it starts at 0, so an empty field is sent as "0".
		case R.id.btn_save:
			try {
				t_age = Integer.parseInt(ed_age.getText().toString().trim());
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}
			t_review = ed_review.getText().toString().trim();
			updateTeacher2();
			break;
		}
	}

	/**
	 * The type picks the row, and whether the choice is a level (1–4) or a specialty (5–8). The
	 * which index points into slist, and because of how slist is built, the same index selects the
	 * matching map in mlist1 or mlist0N.
	 */
	void MyDailog(String title, final List<String> slist, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Activity_WoDeZhuanYe.this);

		builder.setItems(slist.toArray(new CharSequence[slist.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (type) {
						case 1:
							tv_jd1.setText(dataList1.get(which));
							tv_km1.setText("请选择");
							String level_id01 = mlist1.get(which)
									.get("level_id");
							t_level1 = Integer.parseInt(level_id01);
							t_spec1 = 0;

							if (mlist01 != null && mlist01.size() != 0) {
								mlist01.clear();
							}

							// Picking a level reloads that row's specialty choices for the new
							// level and resets the specialty label and id.
							mlist01 = DataList.SpecDataList(
									Activity_WoDeZhuanYe.this,
									level_id01);
							break;
						case 2:
							tv_jd2.setText(dataList1.get(which));
							tv_km2.setText("请选择专业");
							String level_id02 = mlist1.get(which)
									.get("level_id");
							t_level2 = Integer.parseInt(level_id02);
							t_spec2 = 0;
							if (mlist02 != null && mlist02.size() != 0) {
								mlist02.clear();
							}

							mlist02 = DataList.SpecDataList(
									Activity_WoDeZhuanYe.this,
									level_id02);
							break;
						case 3:
							tv_jd3.setText(dataList1.get(which));
							tv_km3.setText("请选择专业");
							String level_id03 = mlist1.get(which)
									.get("level_id");
							t_level3 = Integer.parseInt(level_id03);
							t_spec3 = 0;
							if (mlist03 != null && mlist03.size() != 0) {
								mlist03.clear();
							}

							mlist03 = DataList.SpecDataList(
									Activity_WoDeZhuanYe.this,
									level_id03);
							break;
						case 4:
							tv_jd4.setText(dataList1.get(which));
							tv_km4.setText("请选择专业");
							String level_id04 = mlist1.get(which)
									.get("level_id");
							t_level4 = Integer.parseInt(level_id04);
							t_spec4 = 0;
							if (mlist04 != null && mlist04.size() != 0) {
								mlist04.clear();
							}

							mlist04 = DataList.SpecDataList(
									Activity_WoDeZhuanYe.this,
									level_id04);
							break;
						// Reads spec_id from mlist01 at the tapped index. This is correct only
						// because dataList01 was just rebuilt from this same mlist01 before the
						// dialog opened.
						case 5:
							tv_km1.setText(dataList01.get(which));
							String spec_id01 = mlist01.get(which)
									.get("spec_id");
							t_spec1 = Integer.parseInt(spec_id01);
							break;
						case 6:
							tv_km2.setText(dataList02.get(which));
							String spec_id02 = mlist02.get(which)
									.get("spec_id");
							t_spec2 = Integer.parseInt(spec_id02);
							break;
						case 7:
							tv_km3.setText(dataList03.get(which));
							String spec_id03 = mlist03.get(which)
									.get("spec_id");
							t_spec3 = Integer.parseInt(spec_id03);
							break;
						case 8:
							tv_km4.setText(dataList04.get(which));
							String spec_id04 = mlist04.get(which)
									.get("spec_id");
							t_spec4 = Integer.parseInt(spec_id04);
							break;
						}
					}
				});

		builder.show();
	}
	/**
	 * Removes the entry that onCreate added to the app's activity list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App app = (App) getApplication();
		app.activities.remove(this);
	}

	/**
	 * Without a network, it returns before showing any dialog. Otherwise a loading dialog that
	 * ignores outside touches stays up until a response arrives. Flag 1 closes it, stores the
	 * server's data under "user"/"data" for the next init, shows the message and finishes. Flag -1
	 * shows a generic network error, and flag 0 shows the server's message while keeping the
	 * screen open for another try.
	 */
	void updateTeacher2() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(Activity_WoDeZhuanYe.this, "无网络连接", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		final LoadDialog dialog = new LoadDialog(this,
				R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestQueue requestQueue = App.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				URLManager.TeacherUpdataURL2,new Response.Listener<String>() {
					public void onResponse(String response) {
						
						ResultManager manager = new ResultManager(response);
						Log.i("test", manager.toString());
						if (manager.getFlag() == 1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							getSharedPreferences("user", MODE_PRIVATE).edit()
									.putString("data", manager.getData())
									.commit();
							Toast.makeText(Activity_WoDeZhuanYe.this, manager.getMsg(),
									Toast.LENGTH_SHORT).show();
							finish();
						} else if (manager.getFlag() == -1) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_WoDeZhuanYe.this, "网络错误",
									Toast.LENGTH_SHORT).show();
						} else if (manager.getFlag() == 0) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_WoDeZhuanYe.this, manager.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_WoDeZhuanYe.this, "网络长时间未响应请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley calls this when it builds the request body, so getPostData runs at send time
			// and is sent as the single form field "data".
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("data", getPostData());
				return map;
			};
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Builds an object literal with unquoted keys and every value quoted as a string, for example
	 * {t_spec1:"12",t_spec2:"0",…,t_age:"30",t_review:"…",t_id:"7"}. t_id is read again on each
	 * call. Unset rows go out as "0".
	 */
	String getPostData() {
		t_id = TeacherInfoManager.getT_id(this);
		// 转义授课风格中的反斜杠和引号
		String review = t_review.replace("\\", "\\\\").replace("\"", "\\\"");
		// The review is the only free text, so it is the only value escaped: an input of a"b\c
		// becomes a\"b\\c, which keeps it inside its quotes.
		String data = "{"
				
				
		+ "t_spec1:\""
				+ t_spec1
				+ "\",t_spec2:\""
				+ t_spec2
				+ "\",t_spec3:\""
				+ t_spec3
				+ "\",t_spec4:\""
				+ t_spec4
				+ "\",t_level1:\""
				+ t_level1
				+ "\",t_level2:\""
				+ t_level2
				+ "\",t_level3:\""
				+ t_level3
				+ "\",t_level4:\""
				+ t_level4
				+ "\",t_age:\""
				+ t_age
				+ "\",t_review:\""
				+ review + "\",t_id:\"" + t_id + "\"}";
		Log.i("Tag", "data=  " + data);
		// If encryption throws, the unencrypted text is returned and posted instead.
		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
