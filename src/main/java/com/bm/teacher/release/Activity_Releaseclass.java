/*
 * Lets a teacher fill in and publish a course. The form starts with the current location, and the
 * teacher picks a learning stage and then a subject from two list dialogs. A picture and a map
 * address can be picked on other screens, which report back through onActivityResult. On the
 * publish button, onClick checks the fields in order, copies them into the c_* fields and, after a
 * confirm dialog, posts them through Volley as one encrypted form value built by getPostData. The
 * server reply decides whether the screen closes, sends the teacher to the apply screen, or stays
 * with a message; every call to finish sets result code 2 for the caller.
 */
package com.bm.teacher.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.Activity_WebAddress;
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.dataget.DataList;
import com.bm.teacher.lbs.LBSManager;
import com.bm.teacher.login.Activity_TeacherApply;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing OnClickListener lets one onClick serve the six clickable views, told apart by view
 * id.
 */
public class Activity_Releaseclass extends Activity implements
		View.OnClickListener {

	private ImageView im_back1, im_pic, im_address;
	private EditText ed_kcname, ed_kcinfo, ed_adds, ed_sctime, ed_time1,
			ed_money1, ed_count1, ed_time2, ed_money2, ed_count2, ed_peoplecount;
	private TextView tv_jd, tv_zy, tv_pic;
	private CheckBox cb_1, cb_2;
	private LinearLayout ll_jd, ll_zy, ll_selectpic;
	private Button btn_fabu;

	/**
	 * Values sent by getPostData. c_single and c_team are 0 or 1 for the two class modes. c_long1,
	 * c_price1 and c_amount1 hold length, unit price and lesson count for one-to-one, the ...2
	 * fields the same for group classes, and c_number is the group size; onClick assigns them just
	 * before sending.
	 */
	private int t_id, c_single, c_long1, c_price1, c_amount1, c_long2,
			c_price2, c_amount2, c_team, c_number, c_state;
	/**
	 * c_photo stays null until the picture screen returns a number, then holds "class" plus that
	 * number.
	 */
	private String c_name, c_describe, c_photo;
	// 上课方式 上课时时长 上课单价 总上课时长

	private List<Map<String, String>> mlist1;
	/**
	 * Subjects for the chosen stage; this stays null until a stage is picked in MyDailog, and the
	 * subject button checks for that before opening its dialog.
	 */
	private List<Map<String, String>> mlist2;

	/**
	 * level_id and spec_id stay 0 until chosen, and onClick treats anything below 1 as not chosen.
	 */
	private int level_id = 0;
	private int spec_id = 0;
	/**
	 * These hold the names shown in the dialogs, in the same order as mlist1 and mlist2, so a
	 * dialog position picks the matching map.
	 */
	private List<String> dataList1;
	private List<String> dataList2;
	private MyToast myToast;
	/**
	 * Counts successful publishes; it is raised in the reply handler.
	 */
	private int flag = 0;

	private LBSManager lbs;
	/**
	 * c_x holds latitude and c_y longitude, first from LBSManager and later from the map screen.
	 */
	private String c_x, c_y, c_address, c_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		((App) getApplication()).activities.add(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_release_class);
		// findviews must run before init, which writes into ed_adds and ed_sctime.
		findviews();
		init();
		listeners();
	}

	void findviews() {

		im_back1 = (ImageView) findViewById(R.id.im_back);
		im_pic = (ImageView) findViewById(R.id.im_pic);
		ed_kcname = (EditText) findViewById(R.id.ed_kcname);
		ed_kcinfo = (EditText) findViewById(R.id.ed_kcinfo);
		ed_adds = (EditText) findViewById(R.id.ed_adds);
		im_address = (ImageView) findViewById(R.id.im_address);
		ed_sctime = (EditText) findViewById(R.id.ed_sctime);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		ed_time1 = (EditText) findViewById(R.id.ed_time1);
		ed_money1 = (EditText) findViewById(R.id.ed_money1);
		ed_count1 = (EditText) findViewById(R.id.ed_count1);
		ll_jd = (LinearLayout) findViewById(R.id.ll_jd);
		ll_zy = (LinearLayout) findViewById(R.id.ll_zy);
		ll_selectpic = (LinearLayout) findViewById(R.id.ll_selectpic);
		tv_jd = (TextView) findViewById(R.id.tv_jd);
		tv_zy = (TextView) findViewById(R.id.tv_zy);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
		ed_time2 = (EditText) findViewById(R.id.ed_time2);
		ed_money2 = (EditText) findViewById(R.id.ed_money2);
		ed_count2 = (EditText) findViewById(R.id.ed_count2);
		ed_peoplecount = (EditText)findViewById(R.id.ed_peoplecount);
		btn_fabu = (Button) findViewById(R.id.btn_fabu);
	}

	void init() {
		lbs = new LBSManager(this);
		// The form starts with LBSManager's address and coordinates, so a teacher who never opens
		// the map still sends a location.
		ed_adds.setText(lbs.getAddress());
		c_x = lbs.getLat();
		c_y = lbs.getLong();
		// The time field starts filled, so the time check in onClick passes unless the teacher
		// clears it.
		ed_sctime.setText("待定(电话联系)");
		myToast = new MyToast(getApplicationContext());
		mlist1 = DataList.LelveDataList(this);
		dataList1 = new ArrayList<String>();
		dataList2 = new ArrayList<String>();
		// Names are read under the key level_name in list order, which keeps dataList1 parallel to
		// mlist1.
		for (int i = 0; i < mlist1.size(); i++) {
			dataList1.add(mlist1.get(i).get("level_name"));
		}
	}

	/**
	 * The watchers below keep the numeric fields free of leading zeros before onClick parses them.
	 */
	void listeners() {
		ed_count1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Strips leading zeros from a multi-character entry: typing 05 parses to 5 and
				// resets the text to 5. The setText call fires this watcher again, but the new
				// text is the plain number, so it no longer starts with 0 unless it is 0 alone and
				// the loop stops; 00 becomes 0.
				if (s.length() > 1 && s.charAt(0) == "0".charAt(0)) {
					String ed_str = s.toString();
					int ed_num = Integer.parseInt(ed_str);
					ed_count1.setText(ed_num + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ed_count1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1 && s.charAt(0) == "0".charAt(0)) {
					String ed_str = s.toString();
					int ed_num = Integer.parseInt(ed_str);
					ed_count1.setText(ed_num + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ed_count2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1 && s.charAt(0) == "0".charAt(0)) {
					String ed_str = s.toString();
					int ed_num = Integer.parseInt(ed_str);
					ed_count2.setText(ed_num + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Same trim for prices, so 010 is shown and later parsed as 10.
		ed_money1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1 && s.charAt(0) == "0".charAt(0)) {
					String ed_str = s.toString();
					int ed_num = Integer.parseInt(ed_str);
					ed_money1.setText(ed_num + "");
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

		ed_money2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1 && s.charAt(0) == "0".charAt(0)) {
					String ed_str = s.toString();
					int ed_num = Integer.parseInt(ed_str);
					ed_money2.setText(ed_num + "");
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

		ed_time1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1 && s.charAt(0) == "0".charAt(0)) {
					String ed_str = s.toString();
					int ed_num = Integer.parseInt(ed_str);
					ed_time1.setText(ed_num + "");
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

		ed_time2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1 && s.charAt(0) == "0".charAt(0)) {
					String ed_str = s.toString();
					int ed_num = Integer.parseInt(ed_str);
					ed_time2.setText(ed_num + "");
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
		
		// Same trim for group size; 02 becomes 2, which then meets the minimum of two checked in
		// onClick.
		ed_peoplecount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1 && s.charAt(0) == "0".charAt(0)) {
					String ed_str = s.toString();
					int ed_num = Integer.parseInt(ed_str);
					ed_peoplecount.setText(ed_num + "");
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
		
		btn_fabu.setOnClickListener(this);
		im_back1.setOnClickListener(this);
		ll_jd.setOnClickListener(this);
		ll_zy.setOnClickListener(this);
		ll_selectpic.setOnClickListener(this);
		im_address.setOnClickListener(this);
	}

	// 弹出列表选择对话框
	// type 为 1时弹出阶段选择框 为 2时弹出专业选择框
	void MyDailog(String title, List<String> slist, final int type) {
		// The list is shown as plain dialog items, and which is the tapped position in slist.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// CharSequence 字符序列 接口 String类实现了这个接口
		builder.setItems(slist.toArray(new CharSequence[slist.size()]),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						switch (type) {
						case 1:
							tv_jd.setText(dataList1.get(which));
							// A new level reloads the subject list for that level, so the shown
							// subject label goes back to the prompt and the picked subject is cleared.
							tv_zy.setText("请选择专业");
							spec_id = 0;
							// mlist1 and dataList1 share their order, so which picks both the
							// shown name and its level_id.
							String level_id01 = mlist1.get(which).get("level_id");
							level_id = Integer.parseInt(level_id01);
							// The old subject list is emptied before it is replaced by the one
							// loaded for level_id01.
							if (mlist2 != null) {
								if (mlist2.size() != 0)
									mlist2.clear();
							}
							mlist2 = DataList.SpecDataList(
									Activity_Releaseclass.this, level_id01);
							break;
						case 2:
							tv_zy.setText(dataList2.get(which));
							// mlist2 matches dataList2 position for position because onClick
							// rebuilt dataList2 from it just before opening this dialog.
							String spec_id01 = mlist2.get(which).get("spec_id");
							spec_id = Integer.parseInt(spec_id01);
							break;
						}
					}
				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the picture and map screens are started with request code 1, so the result code
		// tells them apart: RESULT_OK comes from the picture screen and MapBack from the map
		// screen.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			int picNum = data.getIntExtra("int", 0);
			// picNum is a 1-based index into App.cPicList, and 0 means no picture came back. For
			// example, picNum 3 shows the third picture and sets c_photo to "class3".
			if (picNum != 0) {
				im_pic.setImageDrawable(App.cPicList.get(picNum - 1));
				c_photo = "class" + picNum;
			}

		}

		// The map screen returns address, lat and lng; lat goes to c_x and lng to c_y, the same
		// pairing used when it was started.
		if (requestCode == 1 && resultCode == MapBack) {
			ed_adds.setText(data.getStringExtra("address"));
			c_x = data.getStringExtra("lat");
			c_y = data.getStringExtra("lng");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.im_back:
			finish();
			break;
		// 选择阶段
		case R.id.ll_jd:
			MyDailog("请选择阶段", dataList1, 1);
			break;
		// 选择图片
		case R.id.ll_selectpic:
			Intent showPicIntent = new Intent(Activity_Releaseclass.this,
					Activity_selectPic.class);
			startActivityForResult(showPicIntent, 1);
			break;
		// 选择专业
		case R.id.ll_zy:
			// 先判断下 有没有选择阶段 阶段为空时弹出专业也是空的...
			if (mlist2 != null) {
				if (mlist2.size() != 0) {
					// 刷新下 datalist也要先把旧的清空 否则会追加...
					if (dataList2.size() != 0) {
						dataList2.clear();
					}
					// dataList2 is rebuilt from spec_name in mlist2 order on each open, so dialog
					// positions line up with mlist2.
					for (int i = 0; i < mlist2.size(); i++) {
						dataList2.add(mlist2.get(i).get("spec_name"));
					}
					MyDailog("请选择专业", dataList2, 2);
				}
			}
			break;
		// 选择地址
		case R.id.im_address:
			Intent mapIntent = new Intent(this, Activity_WebAddress.class);
			// The current coordinates are passed so the map opens at them; c_y travels as lng and
			// c_x as lat.
			mapIntent.putExtra("lng", c_y);
			mapIntent.putExtra("lat", c_x);
			startActivityForResult(mapIntent, 1);
			break;
		// 发布
		case R.id.btn_fabu:
			// Each check shows one message and breaks out of the switch, so the first failing
			// field stops the publish and the later checks are skipped.
			if (ed_kcname.getText().toString().length() < 1) {
				myToast.shortToast(getApplicationContext(), "请输入课程名");
				break;
			}
			// 如果阶段id小于1 那就是阶段没有选择...
			if (level_id < 1) {
				myToast.shortToast(getApplicationContext(), "请选择学习阶段");
				break;
			}
			// 类似于阶段
			if (spec_id < 1) {
				myToast.shortToast(getApplicationContext(), "请选择科目类别");
				break;
			}
			if (ed_kcinfo.getText().toString().length() < 1) {
				myToast.shortToast(getApplicationContext(), "请输入课程简介");
				break;
			}
			if (ed_adds.getText().toString().length() < 1) {
				myToast.shortToast(getApplicationContext(), "请输入授课地点");
				break;
			}
			if (ed_sctime.getText().toString().length() < 1) {
				myToast.shortToast(getApplicationContext(), "请输入授课时间");
				break;
			}
			// 一对一 开班 至少勾选一项 当然两项勾选也行
			if (!(cb_1.isChecked() || cb_2.isChecked())) {
				myToast.shortToast(getApplicationContext(), "请至少选择一种上课方式");
				break;
			}

			c_name = ed_kcname.getText().toString();
			c_address = ed_adds.getText().toString();
			c_time = ed_sctime.getText().toString();
			c_describe = ed_kcinfo.getText().toString();

			// These are reset on every press so that an unchecked mode goes out as 0; c_state is
			// sent as 0.
			c_state = 0;
			c_single = 0;
			c_team = 0;
			// 课程所属老师id
			t_id = TeacherInfoManager.getT_id(this);

			// 勾选为1 不勾选为0
			if (cb_1.isChecked()) {
				// c_single is set before the mode's fields are checked; if a check fails it stays
				// 1, and the next press resets it.
				c_single = 1;
				if (ed_time1.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入一对一课时时长");
					break;
				}
				// A field that is present but parses below 1 is refused, for example a length of
				// 0.
				if (Integer.parseInt(ed_time1.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(), "时间太短了...");
					break;
				}
				if (ed_money1.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入一对一课时单价");
					break;
				}
				if (Integer.parseInt(ed_money1.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(), "免费真的不行,请输入一元以上金额");
					break;
				}
				if (ed_count1.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入课程总数");
					break;
				}
				if (Integer.parseInt(ed_count1.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(), "请输入一节以上课程");
					break;
				}
				// 设置变量
				c_long1 = Integer.parseInt(ed_time1.getText().toString());
				c_price1 = Integer.parseInt(ed_money1.getText().toString());
				c_amount1 = Integer.parseInt(ed_count1.getText().toString());
			}
			if (cb_2.isChecked()) {
				c_team = 1;
				if (ed_peoplecount.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入开班人数");
					break;
				}
				// A group class needs at least two students, so an entry of 1 is refused here.
				if (Integer.parseInt(ed_peoplecount.getText().toString()) < 2) {
					myToast.shortToast(getApplicationContext(), "请输入2人以上开办人数");
					break;
				}
				if (ed_time2.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入开班课时时长");
					break;
				}
				if (Integer.parseInt(ed_time2.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(), "时间太短了...");
					break;
				}
				if (ed_money2.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入开班课时单价");
					break;
				}
				if (Integer.parseInt(ed_money2.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(), "免费真的不行,请输入一元以上金额");
					break;
				}
				if (ed_count2.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入开班课程数");
					break;
				}
				if (Integer.parseInt(ed_count2.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(), "请输入一节以上课程");
					break;
				}
				// 设置变量
				c_number = Integer.parseInt(ed_peoplecount.getText().toString());
				c_long2 = Integer.parseInt(ed_time2.getText().toString());
				c_price2 = Integer.parseInt(ed_money2.getText().toString());
				c_amount2 = Integer.parseInt(ed_count2.getText().toString());
			}

			// The network check comes after validation, so form errors are reported even when
			// offline.
			if (!NetWorkStatus
					.isNetworkAvailable(getApplicationContext())) {
				myToast.shortToast(getApplicationContext(), "无网络连接");
				break;
			}

			if (flag > 0) {
				myToast.shortToast(getApplicationContext(), "已发布，无需重新发布");
			}

			// The negative slot of this dialog carries the confirm label and sends the request;
			// the positive slot carries the cancel label and only closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确认发布课程\n" +ed_kcname.getText())
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The loading dialog can't be dismissed by a touch outside;
									// each reply path below cancels it if it is still showing.
									final LoadDialog loadDialog = new LoadDialog(
											Activity_Releaseclass.this,
											R.style.FullHeightDialog);
									loadDialog.setCanceledOnTouchOutside(false);
									loadDialog.show();
									RequestQueue mQueue = App.getRequestQueue(getApplicationContext());
									StringRequest createRequest = new StringRequest(
											Request.Method.POST,
											URLManager.ClassCreateURL,
											new Response.Listener<String>() {

												@Override
												public void onResponse(
														String response) {
													// ResultManager parses the reply, and its flag picks
													// the branch. With 1 the course is published and the
													// screen closes, with -1 or 0 a message is shown and
													// the form stays, and with -2 the teacher is sent to
													// the apply screen.
													ResultManager manager = new ResultManager(
															response);
													if (manager.getFlag() == 1) {
														if (loadDialog
																.isShowing()) {
															loadDialog.cancel();
														}
														flag += 1;
														myToast.shortToast(
																getApplicationContext(),
																manager.getMsg());
														finish();
													} else if (manager
															.getFlag() == -1) {
														if (loadDialog
																.isShowing()) {
															loadDialog.cancel();
														}
														myToast.shortToast(
																getApplicationContext(),
																"网络错误");
													} else if (manager
															.getFlag() == -2) {
														if (loadDialog
																.isShowing()) {
															loadDialog.cancel();
														}
														myToast.shortToast(
																getApplicationContext(),
																"抱歉，您还没有认证通过");
														// The teacher is sent to the application screen and
														// this one closes, which still sets result 2 through
														// finish.
														startActivity(new Intent(
																Activity_Releaseclass.this,
																Activity_TeacherApply.class));

														finish();
													} else if (manager
															.getFlag() == 0) {
														if (loadDialog
																.isShowing()) {
															loadDialog.cancel();
														}
														myToast.shortToast(
																getApplicationContext(),
																manager.getMsg());
													}
												}
											}, new Response.ErrorListener() {

												// Runs when Volley gives up, after the timeout and
												// retry set below, or on an error reply.
												@Override
												public void onErrorResponse(
														VolleyError error) {
													if (loadDialog.isShowing()) {
														loadDialog.cancel();
													}
													myToast.shortToast(
															getApplicationContext(),
															"网络长时间未相应,请检查网络");
												}
											}) {
										@Override
										protected Map<String, String> getParams() throws AuthFailureError {
											Map<String, String> map = new HashMap<String, String>();
											map.put("data", getPostData());
											return map;
										}
									};
									// The timeout is 10 s with one retry. Volley grows the timeout
									// by the multiplier on retry, so the second try gets 20 s
									// before the error listener runs.
									createRequest
											.setRetryPolicy(new DefaultRetryPolicy(
													10000,
													1,
													1.0f));
									mQueue.add(createRequest);
								}
							}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;
		}
	}

	private String getPostData() {
		// Builds a JSON-like text with unquoted keys and every value in quotes, numbers included;
		// for example, t_id 7 becomes t_id:"7". Free text goes through escapeValue, while c_x, c_y
		// and c_photo go in as they are, and string concatenation writes a null c_photo as null.
		String data = "{t_id:\"" + t_id + "\"," + "c_name:\"" + escapeValue(c_name)
				+ "\",level_id:\"" + level_id + "\",spec_id:\"" + spec_id
				+ "\",c_address:\"" + escapeValue(c_address) + "\",c_x:\"" + c_x
				+ "\",c_y:\"" + c_y + "\",c_time:\"" + escapeValue(c_time)
				+ "\",c_single:\"" + c_single + "\",c_long1:\"" + c_long1
				+ "\",c_price1:\"" + c_price1 + "\",c_amount1:\"" + c_amount1
				+ "\",c_team:\"" + c_team + "\",c_long2:\"" + c_long2
				+ "\",c_price2:\"" + c_price2 + "\",c_amount2:\"" + c_amount2
				+ "\",c_number:\"" + c_number + "\",c_describe:\"" + escapeValue(c_describe)
				+ "\",c_photo:\"" + c_photo + "\",c_state:\"" + c_state + "\"}";
		try {
			// If encryption throws, data keeps the plain text built above and that is what gets
			// posted.
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// 转义用户输入中的反斜杠和引号 避免破坏提交的数据格式
	private static String escapeValue(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * shortToast does not use this instance; it shows a new short Toast made from the given
	 * context and text.
	 */
	class MyToast extends Toast {
		public MyToast(Context context) {
			super(context);
		}

		public void shortToast(Context context, String say) {
			Toast.makeText(context, say, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Result code the map screen returns with its address, lat and lng extras; onActivityResult
	 * compares against it.
	 */
	public static final int MapBack = 10;

	@Override
	public void finish() {
		// Result code 2 with extra back=1 is set as the screen finishes, so the caller gets it.
		Intent intent = getIntent();
		intent.putExtra("back", 1);
		setResult(2, intent);
		super.finish();
	}
	
	
	
}
