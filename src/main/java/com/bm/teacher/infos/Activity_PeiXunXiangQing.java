/*
 * Shows the details of one student request fetched from the server and lets a teacher accept it,
 * call the student or open its location on a map. onCreate binds the views and hides the scroll
 * area. It then calls getPXInfo, which POSTs the encrypted payload from getPostData. On success
 * the JSON is parsed into a flat map, and InitMessage fills the views and reveals the content.
 * Accepting checks the login, asks for confirmation, then getIWantOrder POSTs the same payload to
 * another URL. InitMessage sets SPhone, d_x and d_y, and the click handlers read them, so the
 * defaults are used until the response arrives.
 */
package com.bm.teacher.infos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.Activity_WebMap;
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.dataget.DataList;
import com.bm.teacher.lbs.LBSManager;
import com.bm.teacher.login.Activity_Login;
import com.bm.teacher.login.Activity_TeacherApply;
import com.bm.teacher.login.LoginMsgManager;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.uitil.AnimateFirstDisplayListener;
import com.bm.teacher.uitil.ImageLoaderManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements View.OnClickListener so that a single onClick dispatches the back, accept, call and
 * map clicks by view id.
 */
public class Activity_PeiXunXiangQing extends Activity implements View.OnClickListener{

	private ImageView im_back,im_map;
	private ImageView im_sicon;
	private LinearLayout ll_wyjd;
	private LinearLayout ll_call;
	private TextView tv_cname;//技能-科目  ，科目
	private TextView tv_sname;//课程，课程
	private TextView tv_skfs;//上课方式
	private TextView tv_skfs2;//具体内容后面接的
	private TextView tv_danjia;//总价格￥
	private TextView tv_jl;//距离28Km
	private TextView tv_jd;//阶段
	private TextView tv_km;//技能-种类
	private TextView tv_sex;//性别男
	private TextView tv_money;//订单费用、639.0元
	private TextView tv_tip;//手续费、小费
	private TextView tv_address;//约定地址
	private TextView tv_bz;//备注，电话讲解------------------------------------》
	private TextView tv_wyjd;
	private ScrollView sv_3;
	/**
	 * Holds the last parsed response; getPXInfo replaces it whole rather than merging into it.
	 */
	private Map<String , String> dmap;
	//数据存储
	private String SPhone;
	/**
	 * Fallback coordinates for the map until the response supplies d_x and d_y; d_x is later sent
	 * as latitude and d_y as longitude.
	 */
	private String d_x="30",d_y="120";
	//图片处理
	ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Built in init from ImageLoaderManager with student1 as its placeholder image.
	 */
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App)getApplication();
		// Adds this screen to the application's shared activity list.
		app.activities.add(this);
		getActionBar().hide();
		this.setContentView(R.layout.activity_peixunxx);
		// findViews must run before init, because init starts the request whose callback writes
		// into these views.
		findViews();
		init();
		listeners();
	}
	
	void findViews(){
		im_back=(ImageView)findViewById(R.id.im_back);
		im_map=(ImageView)findViewById(R.id.im_map);
		im_sicon=(ImageView)findViewById(R.id.im_sicon);
		ll_wyjd=(LinearLayout)findViewById(R.id.ll_wyjd);
		ll_call=(LinearLayout)findViewById(R.id.ll_call);
		tv_cname=(TextView)findViewById(R.id.tv_cname);
		tv_sname=(TextView)findViewById(R.id.tv_sname);
		tv_skfs=(TextView)findViewById(R.id.tv_skfs);
		tv_skfs2=(TextView)findViewById(R.id.tv_skfs2);
		tv_danjia=(TextView)findViewById(R.id.tv_danjia);
		tv_jl=(TextView)findViewById(R.id.tv_jl);
		tv_jd=(TextView)findViewById(R.id.tv_jd);
		tv_km=(TextView)findViewById(R.id.tv_km);
		tv_sex=(TextView)findViewById(R.id.tv_sex);
		tv_money=(TextView)findViewById(R.id.tv_money);
		tv_tip=(TextView)findViewById(R.id.tv_tip);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_bz=(TextView)findViewById(R.id.tv_bz);
		tv_wyjd=(TextView)findViewById(R.id.tv_wyjd);
		sv_3=(ScrollView)findViewById(R.id.sv_3);
		// Kept invisible so that placeholder texts are not shown before InitMessage succeeds.
		sv_3.setVisibility(View.INVISIBLE);
	}
	
	void init(){
		options=ImageLoaderManager.setImageLoder(imageLoader, this,R.drawable.student1);
		dmap=new HashMap<String, String>();
		// Starts the network request right away; the views are filled later on the response
		// callback.
		getPXInfo();
	}
	
	
	void listeners(){
		im_back.setOnClickListener(this);
		ll_wyjd.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		im_map.setOnClickListener(this);
	}
	
	/**
	 * Applies each key only when it is present, so absent keys leave the layout's default text. A
	 * null or empty map returns at once, and the scroll area then stays hidden.
	 */
	void InitMessage(Map<String , String> infoMap){
		if(infoMap==null||infoMap.size()<1){
			return;
		}
		if(infoMap.get("s_icon")!=null){//图片
			try{
			String sPics=infoMap.get("s_icon");
			// The icon value is appended to the picture base URL; the catch and the else branch
			// both fall back to the first drawable in App.sPicList.
			imageLoader.displayImage(URLManager.PicURL + sPics, im_sicon,
					options,
			                new AnimateFirstDisplayListener());
		}catch(NumberFormatException e){
			im_sicon.setImageDrawable(App.sPicList.get(0));
			e.printStackTrace();
		}
		}else{
			im_sicon.setImageDrawable(App.sPicList.get(0));
		}
		
		// Resolves the spec id to a subject name, looks up its level_id, then resolves the level
		// name. For example, level "A" and subject "B" show "A-B" in tv_cname. Any exception
		// leaves all three views unchanged.
		if(infoMap.get("spec_id")!=null){
			//科目
			try{
				String levelId, levelName, specName;
				String spec_id = infoMap.get("spec_id");
				// 科目名
				specName = DataList.SpecName(this, spec_id);
				Map<String, String> specDMap = DataList.SpecData(this, spec_id);
				levelId = specDMap.get("level_id");
				// 年级名
				levelName = DataList.LelveName(this, levelId);
				tv_cname.setText(levelName+"-"+specName);
				tv_jd.setText(levelName);
				tv_km.setText(specName);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(infoMap.get("t_sex")!=null){
			tv_sex.setText(infoMap.get("t_sex"));
		}
		if(infoMap.get("d_address")!=null){
			tv_address.setText(infoMap.get("d_address"));
		}
		// The coordinates are only stored here; they are not displayed and are used later by the
		// map click.
		if(infoMap.get("d_x")!=null)
		{
			d_x=infoMap.get("d_x");
		}
		if(infoMap.get("d_y")!=null)
		{
			d_y=infoMap.get("d_y");
		}
		if(infoMap.get("d_note")!=null){
			tv_bz.setText(infoMap.get("d_note"));
		}
		if(infoMap.get("s_name")!=null){
			tv_sname.setText(infoMap.get("s_name"));
		}
		//上课方式
		if(infoMap.get("d_type")!=null){
			// The same d_type value fills both class-mode views.
			tv_skfs.setText(infoMap.get("d_type"));
			tv_skfs2.setText(infoMap.get("d_type"));
		}
		//总共费用
		if(infoMap.get("d_price1")!=null&&infoMap.get("d_price2")!=null){
			int money;
			int tip;
				money =Integer.parseInt(infoMap.get("d_price1"));
				tip =Integer.parseInt(infoMap.get("d_price2"));
				tv_danjia.setText("￥"+(money+tip));
				tv_money.setText(Integer.parseInt(infoMap.get("d_price1"))+"元");
				tv_tip.setText(Integer.parseInt(infoMap.get("d_price2"))+"元");
		}
		
		//设置按钮是否可点
		int ifReceiving;
		// A missing key passes null to Integer.parseInt, which throws NumberFormatException, so a
		// missing or non-numeric value counts as 1 (already taken).
		try{
		    ifReceiving=Integer.parseInt(infoMap.get("if_receiving"));
		}catch(NumberFormatException e){
			ifReceiving=1;
			e.printStackTrace();
		}
		// Taken orders disable the accept row so that it cannot be clicked again.
		if(ifReceiving==1)//已接单的时候，则不能点击
		{
			ll_wyjd.setClickable(false);
			tv_wyjd.setText("已接单");
		}else{
			ll_wyjd.setClickable(true);
			tv_wyjd.setText("我要接单");
		}
		
		if(infoMap.get("distance")!=null){
		 try{
			 double juli=Double.parseDouble(infoMap.get("distance"));
			 // The "0.0" pattern keeps one decimal place, so 28.36 shows as "28.4km". Any value
			 // that formats to "0.0", such as 0.04, shows as "<0.1km".
			 DecimalFormat df = new DecimalFormat("0.0");
			 String gl=df.format(juli);
			 if(gl.equals("0.0")){gl="<0.1";}
			 tv_jl.setText(gl+"km");
		 }catch(NumberFormatException e){
			 e.printStackTrace();
		 }
		}
		//电话号码
		if(infoMap.get("s_mobile")!=null){
			SPhone=infoMap.get("s_mobile");
		}
		// Revealed only after all fields have been applied.
		sv_3.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.im_back:
				finish();
				break;
			case R.id.ll_wyjd:
				// A logged-out user is sent to the login screen and this screen is closed, so the
				// order details are fetched again when the user comes back.
				if(!LoginMsgManager.ifLogin(getApplicationContext()))
				{
					startActivity(new Intent(Activity_PeiXunXiangQing.this,Activity_Login.class));
					finish();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_PeiXunXiangQing.this);
	            // The negative button, labelled confirm, is the one that calls getIWantOrder; the
	            // positive button, labelled cancel, only dismisses the dialog.
	            builder.setTitle("警告").setMessage("是否确认接单,接单后请等待学生选择").setNegativeButton("确定", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	getIWantOrder();
	                }
	            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {}
	            }).show();
				
				
				break;
			case R.id.ll_call:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(Activity_PeiXunXiangQing.this);
	            builder1.setTitle("警告!!!!").setMessage("是否拨打"+SPhone+"?").setNegativeButton("确定", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
              		// ACTION_CALL dials immediately instead of opening the dialer, which requires
              		// the CALL_PHONE permission.
              		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SPhone));
            		startActivity(intent);
	                }
	            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {}
	            }).show();
				break;
			case R.id.im_map://跳转到地图
				// The map screen receives d_y under "long" and d_x under "lat", both as strings.
				Intent intent1 = new Intent(this, Activity_WebMap.class);
				intent1.putExtra("long", d_y);
				intent1.putExtra("lat", d_x);
				startActivity(intent1);
			break;
		}
	}
	
	/**
	 * Without a network only a toast appears and the content stays hidden. Otherwise a modal
	 * loading dialog, which cannot be dismissed by touching outside it, stays up until a result
	 * arrives.
	 */
	void getPXInfo() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.StudentTrainInfoURL, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager result = new ResultManager(response);
							Log.i("test", result.toString());
							// Flag 1 means success. Flag -1 shows a fixed network-error toast, and
							// flag 0 shows the server's own message.
							if (result.getFlag() == 1) {
								dialog.cancel();
								String userData = result.getData();
								// userData 解析
								Gson gson = new Gson();
								// The data string is parsed as a flat string-to-string JSON
								// object; nested values would not fit this type.
								dmap = gson.fromJson(userData,
										new TypeToken<Map<String, String>>() {
										}.getType());
								InitMessage(dmap);// 初始化界面信息
							} else if (result.getFlag() == -1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_PeiXunXiangQing.this, "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (result.getFlag() == 0) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								Toast.makeText(Activity_PeiXunXiangQing.this, result.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("Test", error.toString());
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(Activity_PeiXunXiangQing.this, "网络长时间未响应,请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// Volley calls getParams when it builds the request body, so the location and
					// login state are read at that moment.
					params.put("data", getPostData());
					return params;
				}
			};
			requestQueue.add(stringRequest);

		}
	}

	/**
	 * Builds a JSON-like string with unquoted keys and encrypts it. For example, logged out with
	 * lat "30.1", long "120.2" and d_id 5, it gives {t_x:"30.1",t_y:"120.2",d_id:"5"}. A logged-in
	 * user also adds t_id and an empty r_address.
	 */
	String getPostData() {
		// data={t_x:"",t_y:"",d_id:""}
		String data = "";
		LBSManager lbs = new LBSManager(getApplicationContext());
		String t_x = lbs.getLat();
		String t_y = lbs.getLong();
		// Defaults to 0 when the launching intent carries no d_id.
		int d_id=getIntent().getIntExtra("d_id", 0);
		if (!LoginMsgManager.ifLogin(getApplicationContext())) {// 未登录
			data = "{t_x:\"" + t_x + "\",t_y:\"" + t_y
					+ "\",d_id:\""+d_id+"\"}";
		} else {
			SharedPreferences userSP = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			// The stored user JSON must contain a numeric t_id, otherwise Integer.parseInt below
			// throws out of this method.
			String userData = userSP.getString("data", ""); // 取得用户数据信息
			Map<String, String> userMap = new HashMap<String, String>();
			Gson gson = new Gson();
			userMap = gson.fromJson(userData, new TypeToken<Map<String, String>>() {
			}.getType());
			int t_id = Integer.parseInt(userMap.get("t_id"));
			data = "{t_x:\"" + t_x + "\",t_y:\"" + t_y+ "\",d_id:\""+d_id
					+ "\",t_id:\"" + t_id +"\",r_address:\"\"}";
		}
		Log.i("Tag", "data=  " + data);
		// If encryption throws, the unencrypted string is returned and sent instead.
		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;// 获取加密数据
	}
	
/**
 * Sends the same payload as the details request, so d_id and t_id identify the order and the
 * teacher.
 */
void getIWantOrder() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(this);
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.TeacherGetOrderURL, 
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager result = new ResultManager(response);
							Log.i("test", result.toString());
							if (result.getFlag() == 1) {
								
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_PeiXunXiangQing.this, result.getMsg(),
										Toast.LENGTH_SHORT).show();
								// On success the button is locked in the same state InitMessage
								// uses when if_receiving is 1.
								ll_wyjd.setClickable(false);
								tv_wyjd.setText("已接单");
							} else if (result.getFlag() == -1) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_PeiXunXiangQing.this, "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (result.getFlag() == -2) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_PeiXunXiangQing.this, "抱歉，您还没有认证通过",
										Toast.LENGTH_SHORT).show();
								// Flag -2 means the teacher is not yet verified; the application
								// screen opens on top while this screen stays in the back stack.
								startActivity(new Intent(Activity_PeiXunXiangQing.this, Activity_TeacherApply.class));
							} else if (result.getFlag() == 0) {
								if(dialog.isShowing()){
									dialog.cancel();
								}
								Toast.makeText(Activity_PeiXunXiangQing.this, result.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if(dialog.isShowing()){
								dialog.cancel();
							}
							Toast.makeText(Activity_PeiXunXiangQing.this, "网络长时间未响应,请检查网络",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", getPostData());
					return params;
				}
			};
			// Queued on the application-wide request queue, so the response callbacks run on the
			// main thread and may update views directly.
			requestQueue.add(stringRequest);

		}
	}

}
