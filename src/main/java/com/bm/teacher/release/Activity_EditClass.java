/*
 * Loads an existing course named by the launching intent's "c_id" extra, fills an editing form
 * with it, and posts the edited course back to the server. onCreate binds the views, init builds
 * the stage list and starts getCourseInfo, and that request's response feeds InitMessage; a failed
 * load closes the screen. The stage and specialty dialogs, the cover picker and the map picker
 * update shared fields (level_id, spec_id, c_photo, c_x, c_y). The publish branch of onClick
 * validates the form, copies the rest into the c_ fields, and after confirmation sends them
 * through getPostData as encrypted JSON.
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
import android.util.Log;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.Activity_WebAddress;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Activity_EditClass extends Activity implements View.OnClickListener {

	private ImageView im_back1;
	private ImageView im_pic; //上传图片
	private LinearLayout ll_jd; //学习阶段
	private LinearLayout ll_zy; //专业
	private LinearLayout ll_selectpic; //班级封面

	private EditText ed_kcname; //课程名
	private TextView tv_jd; //学习阶段选择
	private TextView tv_zy; //专业选择
	private TextView tv_pic; //图片选择
	
	private EditText ed_kcinfo; //课程简介
	private EditText ed_adds; //详细地址
	private ImageView im_address; //详细地址
	private EditText ed_sctime; //第一节时间

	private CheckBox cb_1; //是否一对一
	private EditText ed_time1; //一对一课时时长
	private EditText ed_money1; //单价
	private EditText ed_count1; //课程总数
	private CheckBox cb_2; //是否开班
	private EditText ed_time2; //课时时长
	private EditText ed_money2; //单价
	private EditText ed_count2; //课程总数
	private EditText ed_peoplecount; //开班人数

	private Button btn_fabu; //发布按钮
	
	/**
	 * Course fields returned by the server, keyed by the server's own names; set only when the
	 * load answers with flag 1.
	 */
	private Map<String, String> courseInfo;
	/**
	 * 0 means nothing picked yet, and the publish check refuses anything below 1; choosing a new
	 * stage puts spec_id back to 0.
	 */
	private int level_id = 0;
	private int spec_id = 0;
	
	/**
	 * Rows carry "level_id"/"level_name" and "spec_id"/"spec_name"; dataList1 and dataList2 hold
	 * only the names in the same order, so one dialog index selects matching entries in both.
	 */
	private List<Map<String, String>> mlist1;//阶段选择
	private List<Map<String, String>> mlist2;//专业选择
	
	private List<String> dataList1;
	private List<String> dataList2;
	
	private MyToast myToast;

	/**
	 * Snapshot of the form taken by the publish branch and read later by getPostData when Volley
	 * asks for the request body; c_photo, c_x and c_y are instead set by the load and by the
	 * pickers.
	 */
	private String c_name;
	private String c_photo;
	private String c_describe;
	private String c_x, c_y;
	private String c_address;
	private String c_time;
	/**
	 * c_single and c_team are 1/0 mode flags; the numbers of an unchecked mode are not reset and
	 * keep whatever they last held, 0 at first.
	 */
	private int c_single, c_long1, c_price1, c_amount1;
	private int c_team, c_number, c_long2, c_price2, c_amount2;
	private int c_state;
	private int t_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard is kept hidden on open, and the activity is added to the application's
		// activity list.
		getActionBar().hide();
		App app = (App) getApplication();
		app.activities.add(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_edit_class);
		
		// Views are bound before init because init starts the network load whose callback writes
		// into them.
		findviews();
		init();
		listeners();
	}
	
	void findviews() {
		
		im_back1 = (ImageView) this.findViewById(R.id.im_back);
		im_pic = (ImageView) this.findViewById(R.id.im_pic);
		ed_kcname = (EditText) this.findViewById(R.id.ed_kcname);
		
		ed_kcinfo = (EditText) this.findViewById(R.id.ed_kcinfo);
		ed_adds = (EditText) this.findViewById(R.id.ed_adds);
		im_address = (ImageView) this.findViewById(R.id.im_address);
		ed_sctime = (EditText) this.findViewById(R.id.ed_sctime);
		
		cb_1 = (CheckBox) this.findViewById(R.id.cb_1);
		ed_time1 = (EditText) this.findViewById(R.id.ed_time1);
		ed_money1 = (EditText) this.findViewById(R.id.ed_money1);
		ed_count1 = (EditText) this.findViewById(R.id.ed_count1);
		
		ll_jd = (LinearLayout) this.findViewById(R.id.ll_jd);	
		ll_zy = (LinearLayout) this.findViewById(R.id.ll_zy);	
		ll_selectpic = (LinearLayout) this.findViewById(R.id.ll_selectpic);	

		tv_jd = (TextView) this.findViewById(R.id.tv_jd);
		tv_zy = (TextView) this.findViewById(R.id.tv_zy);
		tv_pic = (TextView) this.findViewById(R.id.tv_pic);
		
		cb_2 = (CheckBox) this.findViewById(R.id.cb_2);
		ed_time2 = (EditText) this.findViewById(R.id.ed_time2);
		ed_money2 = (EditText) this.findViewById(R.id.ed_money2);
		ed_count2 = (EditText) this.findViewById(R.id.ed_count2);
		ed_peoplecount = (EditText) this.findViewById(R.id.ed_peoplecount);		
		
		btn_fabu = (Button) this.findViewById(R.id.btn_fabu);	
	}
	
	/**
	 * Builds the stage names once from DataList, then starts the course load last, since its
	 * callback fills dataList2 and that list must already exist.
	 */
	void init() {
		myToast = new MyToast(getApplicationContext());
		mlist1 = DataList.LelveDataList(this); //阶段数据
		dataList1 = new ArrayList<String>();
		dataList2 = new ArrayList<String>();
		
		for (int i = 0; i < mlist1.size(); i++) {
			dataList1.add(mlist1.get(i).get("level_name"));
		}
		getCourseInfo();
	}
	
	/**
	 * Expects every key used here in the map; the id and photo values are parsed as integers, so
	 * their text must be numeric.
	 */
	void InitMessage(Map<String, String> map) {
		
		ed_kcname.setText(map.get("c_name"));//课程名
		
		c_photo = map.get("c_photo"); //课程封面
		// A cover value such as "class3" strips to 3, minus 1 gives index 2 in App.cPicList;
		// onActivityResult writes the same "class"+number form back.
		int picIndex = Integer.parseInt(c_photo.replace("class", "")) - 1;
		im_pic.setImageDrawable(App.cPicList.get(picIndex));
		
		String level_id1 = map.get("level_id"); //等级号
		level_id = Integer.parseInt(level_id1);
		String spec_id1 = map.get("spec_id"); //专业号
		spec_id = Integer.parseInt(spec_id1);
		
		tv_jd.setText(DataList.LelveName(this, level_id1)); //转为文字描述
		
		// Loads the specialty list for the course's own stage, so the specialty row works without
		// the teacher picking a stage again.
		mlist2 = DataList.SpecDataList(this, level_id1); //专业数据
		for (int i = 0; i < mlist2.size(); i++) {
			dataList2.add(mlist2.get(i).get("spec_name"));
		}
		tv_zy.setText(DataList.SpecName(this, spec_id1)); //转为文字描述
		
		ed_kcinfo.setText(map.get("c_describe"));
		
		c_x = map.get("c_x");
		c_y = map.get("c_y");
		ed_adds.setText(map.get("c_address"));
		
		ed_sctime.setText(map.get("c_time"));
		
		// Only a mode whose flag is "1" gets its box checked and its fields filled; the other
		// mode's fields stay blank.
		if(map.get("c_single").equals("1")) {
			cb_1.setChecked(true);
			ed_time1.setText(map.get("c_long1"));
			ed_money1.setText(map.get("c_price1"));
			ed_count1.setText(map.get("c_amount1"));
		}		
		if(map.get("c_team").equals("1")) {
			cb_2.setChecked(true);
			ed_time2.setText(map.get("c_long2"));
			ed_money2.setText(map.get("c_price2"));
			ed_count2.setText(map.get("c_amount2"));
			
			ed_peoplecount.setText(map.get("c_number"));
		}
		
	}
	
	/**
	 * Each numeric field gets a watcher that drops leading zeros: typing "05" parses to 5 and sets
	 * "5", which re-fires the watcher but stops there because its length is 1. A lone "0" is left
	 * as it is.
	 */
	void listeners() {
		ed_count1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1
						&& s.charAt(0) == ("0").charAt(0)) {// 当输入第一位是0时，去除之后得到的数就是符合要求的金额数
					ed_count1.setText(Integer.parseInt(s.toString()) + "");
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
				if (s.length() > 1
						&& s.charAt(0) == ("0").charAt(0)) {// 当输入第一位是0时，去除之后得到的数就是符合要求的金额数
					ed_count1.setText(Integer.parseInt(s.toString()) + "");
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
				if (s.length() > 1
						&& s.charAt(0) == ("0").charAt(0)) {// 当输入第一位是0时，去除之后得到的数就是符合要求的金额数
					ed_count2.setText(Integer.parseInt(s.toString()) + "");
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
		
		ed_money1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1
						&& s.charAt(0) == ("0").charAt(0)) {// 当输入第一位是0时，去除之后得到的数就是符合要求的金额数
					ed_money1.setText(Integer.parseInt(s.toString()) + "");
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
		
		ed_money2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1
						&& s.charAt(0) == ("0").charAt(0)) {// 当输入第一位是0时，去除之后得到的数就是符合要求的金额数
					ed_money2.setText(Integer.parseInt(s.toString()) + "");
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
		
		ed_time1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1
						&& s.charAt(0) == ("0").charAt(0)) {// 当输入第一位是0时，去除之后得到的数就是符合要求的金额数
					ed_time1.setText(Integer.parseInt(s.toString()) + "");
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
		
		ed_time2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1
						&& s.charAt(0) == ("0").charAt(0)) {// 当输入第一位是0时，去除之后得到的数就是符合要求的金额数
					ed_time2.setText(Integer.parseInt(s.toString()) + "");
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
		
		ed_peoplecount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 1
						&& s.charAt(0) == ("0").charAt(0)) {// 当输入第一位是0时，去除之后得到的数就是符合要求的金额数
					ed_peoplecount.setText(Integer.parseInt(s.toString()) + "");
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
		
		
		// All click targets go to the single onClick, which switches on the view id.
		btn_fabu.setOnClickListener(this);
		im_back1.setOnClickListener(this);
		
		ll_jd.setOnClickListener(this);		
		ll_zy.setOnClickListener(this);
		ll_selectpic.setOnClickListener(this);
		
		im_address.setOnClickListener(this);
	}
	
	/**
	 * Shows slist as a plain item list; type 1 handles a stage pick and type 2 a specialty pick,
	 * and which is the tapped index.
	 */
	void MyDailog(String title, final List<String> slist, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(slist.toArray(new CharSequence[slist.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (type) {
						case 1: //学习阶段
							tv_jd.setText(dataList1.get(which));
							tv_zy.setText("请选择专业");
							spec_id = 0;
							
							// Index which reads both dataList1 and mlist1, which were built in the
							// same order in init.
							String level_id01 = mlist1.get(which).get("level_id");
							level_id = Integer.parseInt(level_id01);
							
							// A new stage means a new specialty list. The specialty text goes back
							// to its prompt, the picked one is cleared, and mlist2 is reloaded for this level. dataList2 is
							// rebuilt from it only when the specialty row is tapped.
							if (mlist2 != null && mlist2.size() != 0) {
								mlist2.clear();
							}

							mlist2 = DataList.SpecDataList(Activity_EditClass.this,
									level_id01);
							break;

						case 2:  //专业类型
							// dataList2 was rebuilt from mlist2 just before this dialog opened, so
							// the same index matches both.
							tv_zy.setText(dataList2.get(which));
							
							String spec_id01 = mlist2.get(which).get("spec_id");
							spec_id = Integer.parseInt(spec_id01);
							
							break;
							
						default:
							break;
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picture and address both use request code 1, so the result code tells them apart.
		// RESULT_OK carries a picture number, and MapBack carries an address. A picture number of 0
		// means nothing was picked, and the current cover is kept.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The picker returns a 1-based cover number, e.g. 4 shows App.cPicList index 3 and
			// stores "class4".
			int resImage = data.getIntExtra("int", 0);
			if (resImage != 0) {			
				im_pic.setImageDrawable(App.cPicList.get(resImage - 1));
				c_photo = "class" + resImage;
			}			
		}
		// The map result stores latitude in c_x and longitude in c_y, the same pairing im_address
		// sends out.
		if (requestCode == 1 && resultCode == Activity_Releaseclass.MapBack) {
			ed_adds.setText(data.getStringExtra("address"));
			c_x = data.getStringExtra("lat");
			c_y =  data.getStringExtra("lng");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			this.finish();
			break;

		case R.id.ll_jd: //学习阶段
			MyDailog("请选择阶段", dataList1, 1);			
			break;
		case R.id.ll_selectpic:
			startActivityForResult(new Intent(this,
					Activity_selectPic.class), 1);
			break;
		case R.id.ll_zy:  //专业
			// The specialty row does nothing while mlist2 is empty; otherwise dataList2 is rebuilt
			// from the current mlist2 each time, so it follows the latest stage pick.
			if (mlist2 != null && mlist2.size() != 0) {

				if (dataList2.size() != 0) {
					dataList2.clear();
				}
				for (int i = 0; i < mlist2.size(); i++) {
					dataList2.add(mlist2.get(i).get("spec_name"));
				}
				
				MyDailog("请选择专业", dataList2, 2);
			}		
			break;  
		case R.id.im_address:
			// Sends the current coordinates so the map screen can start from them; both may be
			// null before a course is loaded.
			startActivityForResult(
					new Intent(this,
							Activity_WebAddress.class)
							.putExtra("lng", c_y).putExtra("lat",c_x),
					1);
			break;
		case R.id.btn_fabu: //发布
			
			// The first failing check shows a toast and break leaves the switch, so nothing is
			// sent; shared fields are checked before the per-mode fields.
			if (ed_kcname.getText().toString().length() < 1) {
				myToast.shortToast(getApplicationContext(), "请输入课程名");
				break;
			}			
			if (level_id < 1) {
				myToast.shortToast(getApplicationContext(), "请选择学习阶段");
				break;
			}
			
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

			// At least one of the one-to-one or class modes must be checked.
			if (cb_1.isChecked() == false && cb_2.isChecked() == false) {
				myToast.shortToast(getApplicationContext(),
						"请至少选择一种上课方式");
				break;
			}
			
			// Shared fields are copied before the mode checks; if a mode check then fails, these
			// copies remain but are only sent on a later successful attempt.
			c_name = ed_kcname.getText().toString();
			c_address = ed_adds.getText().toString();
			c_time = ed_sctime.getText().toString();
			c_describe = ed_kcinfo.getText().toString();
			c_state = 0;
			
			c_single = 0; 
			c_team = 0;
			t_id = TeacherInfoManager.getT_id(this);
			
			// For each number field the empty check runs before parsing, so empty text is never
			// parsed; "0" passes the length check, parses to 0 and is refused by the value check.
			if (cb_1.isChecked()) {
				c_single = 1;
				if (ed_time1.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入一对一课时时长");
					break;
				}
				
				if (Integer.parseInt(ed_time1.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(),
							"时间太短了...");
					break;
					
				}
				
				if (ed_money1.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入一对一课时单价");
					break;
				}
				
				if (Integer.parseInt(ed_money1.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(),
							"免费真的不行,请输入一元以上金额");
					break;
					
				}					
				
				if (ed_count1.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入课程总数");
					break;
				}
				
				if (Integer.parseInt(ed_count1.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(),
							"请输入一节以上课程");
					break;
				}
				
				// Mode values are stored only after every check for this mode has passed.
				c_long1 =   Integer.parseInt(ed_time1.getText().toString());         
				c_price1 =	Integer.parseInt(ed_money1.getText().toString());         
				c_amount1 =	Integer.parseInt(ed_count1.getText().toString()) ;  

			}
			if (cb_2.isChecked()) {
				c_team = 1;
				
				if (ed_peoplecount.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入开班人数");
					break;
				}
				
				// A class needs at least 2 people, so 1 is refused while 2 passes.
				if (Integer.parseInt(ed_peoplecount.getText().toString()) < 2) {
					myToast.shortToast(getApplicationContext(),
							"请输入2人以上开办人数");
					break;
				}
				
			
				
				if (ed_time2.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入开班课时时长");
					break;
				}
				
				if (Integer.parseInt(ed_time2.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(),
							"时间太短了...");
					break;
					
				}
				
				if (ed_money2.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入开班课时单价");
					break;
				}
				if (Integer.parseInt(ed_money2.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(),
							"免费真的不行,请输入一元以上金额");
					break;
					
				}	
				
				if (ed_count2.getText().toString().length() < 1) {
					myToast.shortToast(getApplicationContext(), "请输入开班课程数");
					break;
				}
				if (Integer.parseInt(ed_count2.getText().toString()) < 1) {
					myToast.shortToast(getApplicationContext(),
							"请输入一节以上课程");
					break;
				}
				
				c_number =  Integer.parseInt(ed_peoplecount.getText().toString());
				c_long2 =	Integer.parseInt(ed_time2.getText().toString());          
				c_price2 =	Integer.parseInt(ed_money2.getText().toString());      
				c_amount2 =	Integer.parseInt(ed_count2.getText().toString()) ;    

			}
			
			// The network check runs after validation, so form messages appear first.
			if (!NetWorkStatus
					.isNetworkAvailable(getApplicationContext())) {
				myToast.shortToast(getApplicationContext(), "无网络连接");
				break;
			} 
				
			// The sending action sits on the negative button labelled "确定"; the positive button
			// labelled "取消" does nothing, and only 确定 starts the request.
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确认修改课程")
			.setNegativeButton(
					"确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
														
							// Outside touches cannot close the loading dialog; both Volley
							// listeners close it.
							final LoadDialog loadDialog = new LoadDialog(
									Activity_EditClass.this,
									R.style.FullHeightDialog);
							loadDialog.setCanceledOnTouchOutside(false);
							loadDialog.show();
							
							RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());			
							
																		
							// POSTs to UpdateCourseURL with one form field, "data", holding the
							// encrypted JSON from getPostData.
							StringRequest stringRequest = new StringRequest(Request.Method.POST,
									URLManager.UpdateCourseURL, 									
									new Response.Listener<String>() {
										
										@Override
										public void onResponse(String response) {
											
											// The loading dialog is closed before the result is
											// handled. Flag 1 shows the server message and closes
											// the screen. Flag 0 shows the message and stays. Flag
											// -1 shows a network error and stays.
											if (loadDialog.isShowing()) {
												loadDialog.cancel();
											}
											// ResultManager parses the reply into the flag and
											// message used below.
											ResultManager manager = new ResultManager(
													response);
											Log.i("test", manager.toString());
											
											if (manager.getFlag() == 1) {
												myToast.shortToast(
														getApplicationContext(),
														manager.getMsg());
												// Goes through the overridden finish, so the caller
												// receives result code 2.
												finish();
											} else if (manager.getFlag() == -1) {
												// 网络超时或错误
												myToast.shortToast(
														getApplicationContext(),
														"网络错误");
											} else if (manager.getFlag() == 0) {
												myToast.shortToast(
														getApplicationContext(),
														manager.getMsg());
											}
										}
									}, 
									new Response.ErrorListener() {

										// Transport errors close the loading dialog and show a
										// network error; the form stays open for another try.
										@Override
										public void onErrorResponse(
												VolleyError error) {
											Log.i("Test", error.toString());
											if (loadDialog.isShowing()) {
												loadDialog.cancel();
											}
											myToast.shortToast(
													getApplicationContext(),
													"网络错误");
										}
									}) {
								
								@Override
								protected Map<String, String> getParams()
										throws AuthFailureError {
									// Volley calls getParams when it builds the body, so
									// getPostData reads the c_ fields at that moment.
									Map<String, String> map = new HashMap<String, String>();
									map.put("data", getPostData()); 
									return map;
								}
							};

							requestQueue.add(stringRequest);							
						}
					})
			.setPositiveButton(
					"取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {	}
					}).show();						
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a flat JSON object of string values in a fixed key order (LinkedHashMap), taking c_id
	 * from the intent, 0 if absent. String.valueOf turns a null String field, such as c_x with no
	 * coordinates, into the text "null".
	 */
	private String getPostData() {
		int c_id = getIntent().getIntExtra("c_id", 0);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("t_id", String.valueOf(t_id));
		fields.put("c_id", String.valueOf(c_id));
		fields.put("c_name", String.valueOf(c_name));
		fields.put("level_id", String.valueOf(level_id));
		fields.put("spec_id", String.valueOf(spec_id));
		fields.put("c_address", String.valueOf(c_address));
		fields.put("c_x", String.valueOf(c_x));
		fields.put("c_y", String.valueOf(c_y));
		fields.put("c_time", String.valueOf(c_time));
		fields.put("c_single", String.valueOf(c_single));
		fields.put("c_long1", String.valueOf(c_long1));
		fields.put("c_price1", String.valueOf(c_price1));
		fields.put("c_amount1", String.valueOf(c_amount1));
		fields.put("c_team", String.valueOf(c_team));
		fields.put("c_long2", String.valueOf(c_long2));
		fields.put("c_price2", String.valueOf(c_price2));
		fields.put("c_amount2", String.valueOf(c_amount2));
		fields.put("c_number", String.valueOf(c_number));
		fields.put("c_describe", String.valueOf(c_describe));
		fields.put("c_photo", String.valueOf(c_photo));
		fields.put("c_state", String.valueOf(c_state));
		// Output has the form {"t_id":"7","c_id":"12",...}, with every number quoted as a string.
		String data = new Gson().toJson(fields);

		Log.i("Tag", "data1=  " + data);

		// If encryption throws, the stack trace is printed and the unencrypted JSON string is
		// returned as is.
		try {
			data = EncryPtionManager.encry(data); // 加密
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * The instance itself is never shown; each shortToast call creates and shows a new short Toast
	 * for the given context.
	 */
	class MyToast extends Toast {
		public MyToast(Context context) {
			super(context);
		}
		
		public void shortToast(Context context, String string) {
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Without a network, only a toast is shown, and the form stays empty with the screen open.
	 * Otherwise it POSTs the encrypted course id: flag 1 parses the data into courseInfo and fills
	 * the form, while flag 0, flag -1 and transport errors each close the loading dialog, show a
	 * network error and finish.
	 */
	void getCourseInfo() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			final LoadDialog dialog = new LoadDialog(Activity_EditClass.this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, URLManager.CoursesInfoURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager manager = new ResultManager(response);
							if (manager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								
								courseInfo = new HashMap<String, String>();
								Gson gson = new Gson();
								// The course data is read as a flat map of string keys to string
								// values.
								courseInfo = gson.fromJson(manager.getData(),
										new TypeToken<Map<String, String>>() {
										}.getType());
								
								InitMessage(courseInfo);
								
							} else if (manager.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_EditClass.this, "网络错误",
										Toast.LENGTH_SHORT).show();
								Activity_EditClass.this.finish();
							} else if (manager.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_EditClass.this, "网络错误",
										Toast.LENGTH_SHORT).show();
								Activity_EditClass.this.finish();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_EditClass.this, "网络错误",
									Toast.LENGTH_SHORT).show();
							Activity_EditClass.this.finish();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", CoursePostData());
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}
	
	/**
	 * Writes the id into JSON-like text with an unquoted key, e.g. c_id 12 gives {c_id:"12"}, then
	 * encrypts it as getPostData does, returning the plain text if encryption throws.
	 */
	String CoursePostData() {
		String data = ("{c_id:\"" + getIntent().getIntExtra("c_id", 0) + "\"}");
		try {
			Log.e("Activity_EditClass", data);
			data = EncryPtionManager.encry(data); // 加密
			Log.e("Activity_EditClass", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Reports back to the caller with result code 2 and the extra "back" set to 1 on the launching
	 * intent, set as the screen finishes so the caller gets it.
	 */
	@Override
	public void finish() {
		Intent i = getIntent();
		i.putExtra("back", 1);
		setResult(2, i);
		super.finish();
	}
}
