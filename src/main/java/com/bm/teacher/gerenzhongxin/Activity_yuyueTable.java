/*
 * Shows a teacher's booking table as a grid of 21 checkboxes, in three rows (m, a, n) of seven
 * columns, and lets the teacher edit and save it. On start, getYuYueTable posts the encrypted
 * teacher id to the server, and InitMessage copies the returned 0/1 flags into 21 int fields and
 * the matching checkboxes. Each checkbox listener mirrors its box into its field, so
 * setTimePostData serializes the fields, not the views. The tv_edit label switches between
 * read-only and edit mode. Saving needs at least one flag set, and a successful save returns the
 * grid to read-only.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The 21 slot fields are the only source for the save payload. InitMessage pushes them into the
 * checkboxes, and the listeners set up in listeners() pull each box back into its field.
 */
public class Activity_yuyueTable extends Activity implements OnClickListener {
	
	
	
	/**
	 * Holds the last map parsed from the fetch response, keyed m1..m7, a1..a7, n1..n7 plus p_id
	 * and t_id. It is the same object InitMessage receives as its parameter.
	 */
	Map<String, Integer> map;
	
	/**
	 * Morning flags for columns 1 to 7, matching cb_m1..cb_m7 and keys m1..m7. Only 1 shows a
	 * checked box; any other value shows it unchecked.
	 */
	int morningSlot1;
	int morningSlot2;
	int morningSlot3;
	int morningSlot4;
	int morningSlot5;
	int morningSlot6;
	int morningSlot7;
	
	
	/**
	 * Afternoon flags, matching cb_a1..cb_a7 and keys a1..a7, with the same 1-means-checked rule.
	 */
	int afternoonSlot1;
	int afternoonSlot2;
	int afternoonSlot3;
	int afternoonSlot4;
	int afternoonSlot5;
	int afternoonSlot6;
	int afternoonSlot7;
	
	
	/**
	 * Evening flags, matching cb_n1..cb_n7 and keys n1..n7, with the same 1-means-checked rule.
	 */
	int eveningSlot1;
	int eveningSlot2;
	int eveningSlot3;
	int eveningSlot4;
	int eveningSlot5;
	int eveningSlot6;
	int eveningSlot7;
	
	/**
	 * Comes from the fetch response and is echoed back as the last key of the save payload. It
	 * stays 0 if no table was loaded.
	 */
	int p_id;
	/**
	 * Filled from the fetch response. Both payload builders declare a local t_id read from stored
	 * user data, so the value sent is that local one, not this field.
	 */
	int t_id;
	
	private ImageView im_back;//返回键
	private TextView tv_edit;//编辑按钮
	private LinearLayout ll_table;
	private CheckBox cb_m1;
	private CheckBox cb_m2;
	private CheckBox cb_m3;
	private CheckBox cb_m4;
	private CheckBox cb_m5;
	private CheckBox cb_m6;
	private CheckBox cb_m7;

	private CheckBox cb_a1;
	private CheckBox cb_a2;
	private CheckBox cb_a3;
	private CheckBox cb_a4;
	private CheckBox cb_a5;
	private CheckBox cb_a6;
	private CheckBox cb_a7;

	private CheckBox cb_n1;
	private CheckBox cb_n2;
	private CheckBox cb_n3;
	private CheckBox cb_n4;
	private CheckBox cb_n5;
	private CheckBox cb_n6;
	private CheckBox cb_n7;

	private Button btn_save;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps matters. Views must be bound before init hides btn_save and before
		// listeners attaches handlers. Volley delivers the fetch response later on the main
		// thread, so the checkbox listeners are already in place when InitMessage runs.
		super.onCreate(savedInstanceState);
		App app=(App) getApplication();
		// Registers this activity in the app-wide activities list held by App.
		app.activities.add(this);
		// The action bar is hidden; navigation uses the im_back view from the layout instead.
		getActionBar().hide();
		setContentView(R.layout.activity_yuyuebiao);
		findViews();
		init();
		listeners();
	}

	/**
	 * Binds every view, then locks the grid with setCheckable(false), so the table starts
	 * read-only until the edit label is tapped.
	 */
	void findViews(){
		im_back=(ImageView) findViewById(R.id.im_back);
		tv_edit=(TextView) findViewById(R.id.tv_edit);
		ll_table=(LinearLayout) findViewById(R.id.ll_table);
		btn_save=(Button) findViewById(R.id.btn_save);

		cb_m7=(CheckBox) findViewById(R.id.cb_m7);
		cb_m1=(CheckBox) findViewById(R.id.cb_m1);
		cb_m2=(CheckBox) findViewById(R.id.cb_m2);
		cb_m3=(CheckBox) findViewById(R.id.cb_m3);
		cb_m4=(CheckBox) findViewById(R.id.cb_m4);
		cb_m5=(CheckBox) findViewById(R.id.cb_m5);
		cb_m6=(CheckBox) findViewById(R.id.cb_m6);

		cb_a7=(CheckBox) findViewById(R.id.cb_a7);
		cb_a1=(CheckBox) findViewById(R.id.cb_a1);
		cb_a2=(CheckBox) findViewById(R.id.cb_a2);
		cb_a3=(CheckBox) findViewById(R.id.cb_a3);
		cb_a4=(CheckBox) findViewById(R.id.cb_a4);
		cb_a5=(CheckBox) findViewById(R.id.cb_a5);
		cb_a6=(CheckBox) findViewById(R.id.cb_a6);

		cb_n7=(CheckBox) findViewById(R.id.cb_n7);
		cb_n1=(CheckBox) findViewById(R.id.cb_n1);
		cb_n2=(CheckBox) findViewById(R.id.cb_n2);
		cb_n3=(CheckBox) findViewById(R.id.cb_n3);
		cb_n4=(CheckBox) findViewById(R.id.cb_n4);
		cb_n5=(CheckBox) findViewById(R.id.cb_n5);
		cb_n6=(CheckBox) findViewById(R.id.cb_n6);
		setCheckable(false);
	}
	
	/**
	 * Starts the network fetch. The grid stays unchecked until the response arrives, and stays
	 * that way if there is no network.
	 */
	void init(){
		btn_save.setVisibility(View.GONE);
		getYuYueTable();
	}
	/**
	 * Copies the fetched flags into the fields, then sets each checkbox from its field. Every
	 * lookup unboxes an Integer, so a null map or any missing key throws NullPointerException. The
	 * catch then zeroes all 21 slot fields, including those already read, but leaves p_id and t_id
	 * as they were. Example: a map without "a3" assigns p_id, m1, a1, n1, m2, a2, n2 and m3, then
	 * throws at a3 and resets every slot to 0, giving an empty grid.
	 */
	void InitMessage(Map<String, Integer> map){
		try {
			p_id=map.get("p_id");
			
			  morningSlot1 = map.get("m1");
			  afternoonSlot1 = map.get("a1");
			  eveningSlot1 = map.get("n1");
			  morningSlot2 = map.get("m2");
			  afternoonSlot2 = map.get("a2");
			  eveningSlot2 = map.get("n2");
			  morningSlot3 = map.get("m3");
			  afternoonSlot3 = map.get("a3");
			  eveningSlot3 = map.get("n3");
			  morningSlot4 = map.get("m4");
			  afternoonSlot4 = map.get("a4");
			  eveningSlot4 = map.get("n4");
			  morningSlot5 = map.get("m5");
			  afternoonSlot5 = map.get("a5");
			  eveningSlot5 = map.get("n5");
			  morningSlot6 = map.get("m6");
			  afternoonSlot6 = map.get("a6");
			  eveningSlot6 = map.get("n6");
			  morningSlot7 = map.get("m7");
			  afternoonSlot7 = map.get("a7");
			  eveningSlot7 = map.get("n7");
			  t_id = map.get("t_id");

		} catch (Exception e) {
			
			
			  morningSlot1 = 0;
			  afternoonSlot1 = 0;
			  eveningSlot1 = 0;
			  morningSlot2 = 0;
			  afternoonSlot2 = 0;
			  eveningSlot2 = 0;
			  morningSlot3 = 0;
			  afternoonSlot3 = 0;
			  eveningSlot3 = 0;
			  morningSlot4 = 0;
			  afternoonSlot4 = 0;
			  eveningSlot4 = 0;
			  morningSlot5 = 0;
			  afternoonSlot5 = 0;
			  eveningSlot5 = 0;
			  morningSlot6 = 0;
			  afternoonSlot6 = 0;
			  eveningSlot6 = 0;
			  morningSlot7 = 0;
			  afternoonSlot7 = 0;
			  eveningSlot7 = 0;
			e.printStackTrace();
		}
		
		
		// Only the exact value 1 checks a box; 0, 2 or -1 all leave it unchecked. Listeners are
		// already attached, so a setChecked that changes a box's state fires that box's listener,
		// which writes 1 or 0 back into the field.
		if(morningSlot1==1){
			cb_m1.setChecked(true);
		}else {
			cb_m1.setChecked(false);
		}
		
		if(morningSlot2==1){
			cb_m2.setChecked(true);
		}else {
			cb_m2.setChecked(false);
		}
		
		if(morningSlot3==1){
			cb_m3.setChecked(true);
		}else {
			cb_m3.setChecked(false);
		}
		
		if(morningSlot4==1){
			cb_m4.setChecked(true);
		}else {
			cb_m4.setChecked(false);
		}

		if(morningSlot5==1){
			cb_m5.setChecked(true);
		}else {
			cb_m5.setChecked(false);
		}

		if(morningSlot6==1){
			cb_m6.setChecked(true);
		}else {
			cb_m6.setChecked(false);
		}

		if(morningSlot7==1){
			cb_m7.setChecked(true);
		}else {
			cb_m7.setChecked(false);
		}
		
		
		if(afternoonSlot1==1){
			cb_a1.setChecked(true);
		}else {
			cb_a1.setChecked(false);
		}
		
		if(afternoonSlot2==1){
			cb_a2.setChecked(true);
		}else {
			cb_a2.setChecked(false);
		}
		
		if(afternoonSlot3==1){
			cb_a3.setChecked(true);
		}else {
			cb_a3.setChecked(false);
		}
		
		if(afternoonSlot4==1){
			cb_a4.setChecked(true);
		}else {
			cb_a4.setChecked(false);
		}

		if(afternoonSlot5==1){
			cb_a5.setChecked(true);
		}else {
			cb_a5.setChecked(false);
		}

		if(afternoonSlot6==1){
			cb_a6.setChecked(true);
		}else {
			cb_a6.setChecked(false);
		}

		if(afternoonSlot7==1){
			cb_a7.setChecked(true);
		}else {
			cb_a7.setChecked(false);
		}
		
		
		if(eveningSlot1==1){
			cb_n1.setChecked(true);
		}else {
			cb_n1.setChecked(false);
		}
		
		if(eveningSlot2==1){
			cb_n2.setChecked(true);
		}else {
			cb_n2.setChecked(false);
		}
		
		if(eveningSlot3==1){
			cb_n3.setChecked(true);
		}else {
			cb_n3.setChecked(false);
		}
		
		if(eveningSlot4==1){
			cb_n4.setChecked(true);
		}else {
			cb_n4.setChecked(false);
		}

		if(eveningSlot5==1){
			cb_n5.setChecked(true);
		}else {
			cb_n5.setChecked(false);
		}

		if(eveningSlot6==1){
			cb_n6.setChecked(true);
		}else {
			cb_n6.setChecked(false);
		}

		if(eveningSlot7==1){
			cb_n7.setChecked(true);
		}else {
			cb_n7.setChecked(false);
		}	
}
	/**
	 * Wires the back arrow, the 21 checkbox listeners and the two buttons. A listener does not
	 * look at edit mode: setCheckable already blocks taps outside it. Programmatic setChecked
	 * calls from InitMessage also pass through these listeners.
	 */
	void listeners(){
		im_back.setOnClickListener(this);
		// cb_m1 to cb_m7 feed morningSlot1 to morningSlot7 by matching index, writing 1 when
		// checked and 0 when unchecked.
		cb_m1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					morningSlot1=1;
				}else {
					morningSlot1=0;
				}
			}
		});
		
		cb_m2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					morningSlot2=1;
				}else {
					morningSlot2=0;
				}
				
			}
		});
		
		cb_m3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					morningSlot3=1;
				}else {
					morningSlot3=0;
				}
				
			}
		});
		
		cb_m4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					morningSlot4=1;
				}else {
					morningSlot4=0;
				}
				
			}
		});

		cb_m5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					morningSlot5=1;
				}else {
					morningSlot5=0;
				}
				
			}
		});

		cb_m6.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					morningSlot6=1;
				}else {
					morningSlot6=0;
				}
				
			}
		});

		cb_m7.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					morningSlot7=1;
				}else {
					morningSlot7=0;
				}
				
			}
		});
		
		
		// The afternoon boxes feed afternoonSlot1 to afternoonSlot7 in the same way.
		cb_a1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					afternoonSlot1=1;
				}else {
					afternoonSlot1=0;
				}
				
			}
		});
		
		cb_a2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					afternoonSlot2=1;
				}else {
					afternoonSlot2=0;
				}
				
			}
		});
		
		cb_a3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					afternoonSlot3=1;
				}else {
					afternoonSlot3=0;
				}
				
			}
		});
		
		cb_a4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					afternoonSlot4=1;
				}else {
					afternoonSlot4=0;
				}
				
			}
		});

		cb_a5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					afternoonSlot5=1;
				}else {
					afternoonSlot5=0;
				}
				
			}
		});

		cb_a6.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					afternoonSlot6=1;
				}else {
					afternoonSlot6=0;
				}
				
			}
		});

		cb_a7.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					afternoonSlot7=1;
				}else {
					afternoonSlot7=0;
				}
				
			}
		});
		
		
		// The evening (n) boxes feed eveningSlot1 to eveningSlot7 in the same way.
		cb_n1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					eveningSlot1=1;
				}else {
					eveningSlot1=0;
				}
				
			}
		});
		
		cb_n2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					eveningSlot2=1;
				}else {
					eveningSlot2=0;
				}
				
			}
		});
		
		cb_n3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					eveningSlot3=1;
				}else {
					eveningSlot3=0;
				}
				
			}
		});
		
		cb_n4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					eveningSlot4=1;
				}else {
					eveningSlot4=0;
				}
				
			}
		});

		cb_n5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					eveningSlot5=1;
				}else {
					eveningSlot5=0;
				}
				
			}
		});

		cb_n6.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					eveningSlot6=1;
				}else {
					eveningSlot6=0;
				}
				
			}
		});

		cb_n7.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					eveningSlot7=1;
				}else {
					eveningSlot7=0;
				}
				
			}
		});
		// btn_save shares this handler. onClick has no case for its id, so its taps reach only the
		// default branch.
		tv_edit.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id: the back arrow closes the screen, and the edit label drives the
		// edit/save cycle.
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.tv_edit:
			// The label text is the mode state. "编辑" turns on editing, and "保存" validates and
			// submits. These literals must match the texts set here and in updataYuYueTable. btn_save is always
			// hidden, so saving goes through this label.
			if("编辑".endsWith(tv_edit.getText().toString())){
				// Entering edit mode unlocks the boxes and turns the label red. The fields already
				// hold the loaded values, so boxes the teacher leaves alone are saved as they
				// were.
				setCheckable(true);
				btn_save.setVisibility(View.GONE);
				tv_edit.setText("保存");
				tv_edit.setBackgroundColor(getResources().getColor(R.color.red));
			}else if("保存".endsWith(tv_edit.getText().toString())){
				// Saving is refused while all 21 flags are 0, so at least one slot must be
				// selected. The check reads the fields, which the listeners keep in step with the
				// boxes.
				if(morningSlot1==0&&morningSlot2==0&&morningSlot3==0&&morningSlot4==0&&morningSlot5==0&&morningSlot6==0&&morningSlot7==0&&
						afternoonSlot1==0&&afternoonSlot2==0&&afternoonSlot3==0&&afternoonSlot4==0&&afternoonSlot5==0&&afternoonSlot6==0&&afternoonSlot7==0&&
						eveningSlot1==0&&eveningSlot2==0&&eveningSlot3==0&&eveningSlot4==0&&eveningSlot5==0&&eveningSlot6==0&&eveningSlot7==0){
					Toast.makeText(this, "请至少选择一个预约课时", Toast.LENGTH_SHORT).show();
				}else {
					// This is the only place the save request is sent. The label stays "保存" until
					// the server answers with flag 1.
					updataYuYueTable();
				}
				
			}
			
		default:
			break;
		}
	}
	/**
	 * 	 修改教师约课表
	 */
	void updataYuYueTable(){
		// With no network, only a toast is shown and edit mode stays on, so the user can retry.
		// Otherwise a loading dialog is shown and a POST is queued to URLManager.TeacherSetTime.
		if(!NetWorkStatus.isNetworkAvailable(this)){
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}else{
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
			dialog.show();
			RequestQueue requestQueue=App.getRequestQueue(this);
			StringRequest stringRequest=new StringRequest(Method.POST,
					URLManager.TeacherSetTime, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The reply goes to ResultManager, and its flag picks one of the three
							// branches below.
							ResultManager manager=new ResultManager(response);
							Log.i("test", manager.toString());
							// On success the grid is locked again, and the label returns to "编辑"
							// with the title color. The next tap then takes onClick's edit branch,
							// while the fields keep the saved values.
							if(manager.getFlag()==1){
				 				if (dialog.isShowing()) {
									dialog.cancel();
								}
				 				Toast.makeText(Activity_yuyueTable.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
				 				setCheckable(false);
				 				tv_edit.setText("编辑");
								tv_edit.setBackgroundColor(getResources().getColor(R.color.title_color));
				 			}else if(manager.getFlag()==-1){
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_yuyueTable.this, "网络出错", Toast.LENGTH_SHORT).show();
							}else if(manager.getFlag()==0){
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_yuyueTable.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_yuyueTable.this, "网络长时间未反应,请检查网络", Toast.LENGTH_SHORT).show();
							
						}
					}
					){
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String> map=new HashMap<String,String>();
							map.put("data", setTimePostData());
							return map;
						}
			};
			requestQueue.add(stringRequest);
		}
		
	}
	/**
	 * 组装设置约课时间数据包
	 * */
	String setTimePostData(){
		// Reads the teacher id from the JSON stored under key "data" in the "user" preferences. If
		// that JSON is absent, fails to parse, or has no numeric t_id, the exception is caught and
		// 0 is sent.
		int t_id=0;
		Map<String,String> usermap=new HashMap<String,String>();
		try {
			SharedPreferences sharedPreferences=getSharedPreferences("user", MODE_PRIVATE);
			String userInfo=sharedPreferences.getString("data", "");
			Gson gson=new Gson();
			usermap=gson.fromJson(userInfo,new TypeToken<Map<String, String>>(){
			}.getType() );
			t_id=Integer.parseInt(usermap.get("t_id"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Builds the payload by hand, with bare keys and every value in quotes. Example: t_id 12,
		// only m1 and n7 set, p_id 5 gives
		// {t_id:"12",m1:"1",m2:"0",...,a7:"0",n1:"0",...,n7:"1",p_id:"5"}. The key names are the
		// same ones InitMessage reads from the fetch response.
		String data="{"+
				"t_id"+
		        ":"+"\""+
				t_id+"\""+"," +

				"m"+"1"+":"+"\""+morningSlot1+"\""+","+
				"m"+"2"+
				":"+"\""+morningSlot2+"\""+","+
				"m"+"3"+
				":"+"\""+morningSlot3+"\""+","+
				"m"+"4"+
				":"+"\""+morningSlot4+"\""+","+
				"m"+"5"+
				":"+"\""+morningSlot5+"\""+","+
				"m"+"6"+
				":"+"\""+morningSlot6+"\""+","+
				"m"+"7"+
				":"+"\""+morningSlot7+"\""+","+
				
				"a"+"1"+
				":"+"\""+afternoonSlot1+"\""+","+
				"a"+"2"+
				":"+"\""+afternoonSlot2+"\""+","+
				"a"+"3"+
				":"+"\""+afternoonSlot3+"\""+","+
				"a"+"4"+
				":"+"\""+afternoonSlot4+"\""+","+
				"a"+"5"+
				":"+"\""+afternoonSlot5+"\""+","+
				"a"+"6"+
				":"+"\""+afternoonSlot6+"\""+","+
				"a"+"7"+
				":"+"\""+afternoonSlot7+"\""+","+
				
				"n"+"1"+
				":"+"\""+eveningSlot1+"\""+","+
				"n"+"2"+
				":"+"\""+eveningSlot2+"\""+","+
				"n"+"3"+
				":"+"\""+eveningSlot3+"\""+","+
				"n"+"4"+
				":"+"\""+eveningSlot4+"\""+","+
				"n"+"5"+
				":"+"\""+eveningSlot5+"\""+","+
				"n"+"6"+
				":"+"\""+eveningSlot6+"\""+","+
				"n"+"7"+
				":"+"\""+eveningSlot7+"\""+","+
				"p_id"+
				":"+"\""+p_id+"\""+
				"}";
		// The plain payload is logged first, then the encrypted one.
		Log.i("Tag", "data=  "+data);
		try {
			// If encryption throws, the catch leaves data as the plain string, and that string is
			// returned and sent.
			data=EncryPtionManager.encry(data);
			Log.i("Tag", "data=  "+data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	
	/**
	 * 获取教师约课表
	 */
	void getYuYueTable(){
		// With no network, only a toast is shown. The grid stays locked and unchecked, with every
		// slot field at 0.
		if(!NetWorkStatus.isNetworkAvailable(this)){
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
			dialog.show();
			RequestQueue requestQueue=App.getRequestQueue(this);
			StringRequest stringRequest=new StringRequest(Method.POST,
					URLManager.TeacherGetTime, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							ResultManager manager=new ResultManager(response);
							Log.i("test", manager.toString());
							// On flag 1 the data string is parsed as a map of string keys to
							// integers and passed to InitMessage. A JsonSyntaxException, such as a
							// non-numeric value, is caught and leaves the grid as it was.
							if(manager.getFlag()==1){
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								try {
									String data=manager.getData();
									Gson gson=new Gson();
									// Kept in the map field as well as passed on, so the parsed
									// table stays reachable after the callback.
									map=gson.fromJson(data,
											new TypeToken<Map<String, Integer>>(){}.getType() );
									InitMessage(map);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
							}else if(manager.getFlag()==-1){
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_yuyueTable.this, "网络出错", Toast.LENGTH_SHORT).show();
							}else if(manager.getFlag()==0){
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_yuyueTable.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_yuyueTable.this, "网络长时间未反应,请检查网络", Toast.LENGTH_SHORT).show();
							
						}
					}
					){
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String> map=new HashMap<String,String>();
							map.put("data", getTimePostData());
							return map;
						}
			};
			requestQueue.add(stringRequest);
		}
	}
	
	/**
	 * 	组装获取约课表数据包
	 */
	
	
	String getTimePostData(){
		// Reads t_id the same way as setTimePostData, falling back to 0 on any failure. Before
		// encryption the result looks like {t_id:"12"}.
		int t_id=0;
		Map<String,String> usermap=new HashMap<String,String>();
		try {
			SharedPreferences sharedPreferences=getSharedPreferences("user", MODE_PRIVATE);
			String userInfo=sharedPreferences.getString("data", "");
			Gson gson=new Gson();
			usermap=gson.fromJson(userInfo,new TypeToken<Map<String, String>>(){
			}.getType() );
			t_id=Integer.parseInt(usermap.get("t_id"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		String data="{"+
				"t_id"+
		    ":"+"\""+
				t_id+"\""+"}";
		Log.i("Tag", "data=  "+data);
		try {
			// As in setTimePostData, a failed encryption leaves the plain string to be sent.
			data=EncryPtionManager.encry(data);
			Log.i("Tag", "data=  "+data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	
	/**
	 * Locks (false) or unlocks (true) all 21 boxes through setClickable; their checked state stays
	 * visible either way. The argument must not be null, since the test unboxes it.
	 */
	void setCheckable(Boolean flag){
		if(!flag){
			
			  cb_m7.setClickable(false);
			  cb_m1.setClickable(false);

			  cb_m2.setClickable(false);
			

			  cb_m3.setClickable(false);
			

			  cb_m4.setClickable(false);
			

			  cb_m5.setClickable(false);
			

			  cb_m6.setClickable(false);
			

			  cb_a7.setClickable(false);
			  cb_a1.setClickable(false);
			

			  cb_a2.setClickable(false);
			

			  cb_a3.setClickable(false);
			

			  cb_a4.setClickable(false);
			

			  cb_a5.setClickable(false);
			

			  cb_a6.setClickable(false);
			

			  cb_n7.setClickable(false);
			  cb_n1.setClickable(false);
			
			  cb_n2.setClickable(false);
			

			  cb_n3.setClickable(false);
			

			  cb_n4.setClickable(false);
			

			  cb_n5.setClickable(false);
			

			  cb_n6.setClickable(false);

		}else{
			  // Edit mode: every box accepts taps, and each tap reaches its listener from
			  // listeners().
			  cb_m7.setClickable(true);
			  cb_m1.setClickable(true);

			  cb_m2.setClickable(true);
			

			  cb_m3.setClickable(true);
			

			  cb_m4.setClickable(true);
			

			  cb_m5.setClickable(true);
			

			  cb_m6.setClickable(true);
			

			  cb_a7.setClickable(true);
			  cb_a1.setClickable(true);
			

			  cb_a2.setClickable(true);
			

			  cb_a3.setClickable(true);
			

			  cb_a4.setClickable(true);
			

			  cb_a5.setClickable(true);
			

			  cb_a6.setClickable(true);
			

			  cb_n7.setClickable(true);
			  cb_n1.setClickable(true);
			
			  cb_n2.setClickable(true);
			

			  cb_n3.setClickable(true);
			

			  cb_n4.setClickable(true);
			

			  cb_n5.setClickable(true);
			

			  cb_n6.setClickable(true);
			
		}
	}
}
