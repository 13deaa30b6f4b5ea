/*
 * Teacher profile form: init fills the fields from the JSON saved under "user"/"data", and onClick
 * collects edits from an education list, a city list screen, a date picker and a camera or gallery
 * picture that is then cropped. On confirmation, updataTeacherInfo posts an encrypted payload
 * built by getTInfoPostData from the t_* fields. The server reply replaces the saved JSON, and the
 * screen closes. A cropped picture is saved locally and uploaded on a worker thread. The handler
 * then calls getTeacherInfo on the main thread to reload the profile. The t_* fields are the state
 * shared by all these steps: init, onClick and onActivityResult write them, and getTInfoPostData
 * reads them.
 */
package com.bm.teacher.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.FragmentPage1;
import com.bm.teacher.MainActivity;
import com.bm.teacher.R;
import com.bm.teacher.lbs.Activity_CityList;
import com.bm.teacher.lbs.LBSManager;
import com.bm.teacher.netUitil.DateTimePickDialogUtil;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.uitil.FormFile;
import com.bm.teacher.uitil.ImageLoaderManager;
import com.bm.teacher.uitil.SocketHttpRequester;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A single onClick serves every view registered in listeners() and branches on the view id.
 */
public class Activity_addTeacherInfo extends Activity implements OnClickListener{

	private ImageView im_icon;
	private ImageView im_back;
	private TextView tv_hello;
	private Button btn_upicon,btn_ok;
	private EditText ed_tname,ed_tcode,ed_adds,ed_date;
	private RadioButton rb_man,rb_woman;
	private LinearLayout ll_edu,ll_1,ll_city;
	private TextView tv_city,tv_edu;

	/**
	 * Values sent by getTInfoPostData; any that stay null are sent as the text null inside quotes.
	 */
	private String t_icon,t_name,t_sex,t_birthday,t_education,t_address,t_city,t_x,t_y,t_idcode;
	/**
	 * Re-read from TeacherInfoManager before each request or upload, so the value loaded in init
	 * is not the one sent.
	 */
	private int t_id;
	private PopupWindow pop;
	private DateTimePickDialogUtil dateDialog;
	private String initStartDateTime="2013年9月3日 ";

	private static final int PHOTO_REQUEST_TAKEPHOTO = 10;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 20;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 30;// 结果
	/**
	 * The name comes from the time the activity is built, so the camera shot, the crop output and
	 * the uploaded file are all this one file in external storage.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The education choices, in dialog order; the index the dialog returns is looked up in this
	 * list.
	 */
	List<String> sList;

	/**
	 * Read from the "type" intent extra, with 0 as the default; 1 hides the back arrow and opens
	 * MainActivity after a successful save or reload.
	 */
	int type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App) getApplication();
		// Registers the screen in the application's activity list.
		app.activities.add(this);
		getActionBar().hide();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_thecherinfo);
		Intent intent=getIntent();

		// The views must be looked up before init and listeners use them.
		findViews();
		init();
		listeners();
		type=intent.getIntExtra("type", 0);
		if(type==1)
			im_back.setVisibility(View.GONE);
	}
	void findViews(){
		im_icon=(ImageView) findViewById(R.id.im_icon);
		im_back=(ImageView) findViewById(R.id.im_back);
		tv_hello=(TextView) findViewById(R.id.tv_hello);
		btn_upicon=(Button) findViewById(R.id.btn_upicon);
		btn_ok=(Button) findViewById(R.id.btn_ok);
		ed_tname=(EditText) findViewById(R.id.ed_tname);
		ll_edu=(LinearLayout) findViewById(R.id.ll_edu);
		ll_1=(LinearLayout) findViewById(R.id.ll_1);
		ed_tcode=(EditText) findViewById(R.id.ed_tcode);
		ed_adds=(EditText) findViewById(R.id.ed_adds);
		ed_date=(EditText) findViewById(R.id.ed_date);
		tv_city=(TextView) findViewById(R.id.tv_city);
		ll_city=(LinearLayout) findViewById(R.id.ll_city);
		tv_edu=(TextView) findViewById(R.id.tv_edu);
		rb_man=(RadioButton) findViewById(R.id.rb_man);
		rb_woman=(RadioButton) findViewById(R.id.rb_woman);
	}
	void init(){
		// A locally saved icon is shown first; a remote t_icon found in the saved JSON replaces it
		// below, once the image loader finishes.
		String path = TeacherInfoManager.getS_iconPath(this);
		if(path!=null){
			try{
				File file = new File(path);
				if(file.exists()){
					Bitmap myBitmap = BitmapFactory.decodeFile(path);
					im_icon.setImageBitmap(myBitmap);
				}
			}catch(Exception e){

			}
		}
		ImageLoaderManager.setImageLoder(imageLoader, Activity_addTeacherInfo.this, R.drawable.teacher9);
		ed_date.setClickable(true);
		// With focus turned off, tapping the date field opens the picker in onClick instead of the
		// keyboard.
		ed_date.setFocusable(false);
		ed_date.setFocusableInTouchMode(false);
		sList=new ArrayList<String>();
		sList.add("专科");
		sList.add("本科");
		sList.add("硕士");
		sList.add("博士");
		sList.add("其他");
		String phone = getSharedPreferences("login_msg",
				Context.MODE_PRIVATE).getString("t_phone", null);
		// If no phone number is stored, the greeting reads hello,null.
		tv_hello.setText("hello,"+phone);
		t_id = getSharedPreferences("login_msg",
				Context.MODE_PRIVATE).getInt("t_id", 0);
		// An empty default string makes Gson return null, which the null checks below handle.
		String tStr = getSharedPreferences("user", MODE_PRIVATE).getString(
				"data", "");
		Map<String, String> map = new HashMap<String, String>();
		Gson gson = new Gson();
		Type typeMap = new TypeToken<Map<String, String>>() {}.getType();
		map = gson.fromJson(tStr, typeMap);

		if (map == null || map.get("t_icon") == null) {
			// With no saved icon, the first drawable in App.tPicList is shown.
			im_icon.setImageDrawable(App.tPicList.get(0));
		} else {
			try {
				String tpics = map.get("t_icon");
				t_icon=tpics;
				imageLoader.displayImage(URLManager.PicURL + tpics, im_icon);
			} catch (NumberFormatException e) {
				im_icon.setImageDrawable(App.tPicList.get(0));
				e.printStackTrace();
			}
		}
		if (map != null && map.get("t_name") != null
				&& map.get("t_name").length() > 0) {
			ed_tname.setText(map.get("t_name"));
		}
		// no saved teacher data yet: treat every field as empty
		if (map == null) {
			map = new HashMap<String, String>();
		}

		if (map.get("t_birthday") != null
				&& map.get("t_birthday").length() != 0) {
			try {
				// t_birthday is stored as milliseconds since the epoch. For example, "0" is 1
				// January 1970 and is shown as 1970年01月01日, while any instant before 1 January
				// 1945 leaves the field empty.
				Date date = new Date(
						Long.parseLong(map.get("t_birthday")));
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy年MM月dd日", Locale.getDefault());
				Date myDate = sdf.parse("1945年01月01日");
				if (date.before(myDate)) {
					ed_date.setText("");
				} else {
					ed_date.setText(sdf.format(date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// The saved data uses the key t_sex. Any value other than 男 or 女 leaves both buttons
		// unchecked.
		if (map.get("t_sex") != null && map.get("t_sex").length() != 0) {
			if (map.get("t_sex").equals("男")) {
				rb_man.setChecked(true);
			} else if (map.get("t_sex").equals("女")) {
				rb_woman.setChecked(true);
			}
		}
		if (map.get("t_education") != null
				&& map.get("t_education").length() != 0) {
			// The literal text "null" counts as no choice: the label goes back to the prompt and
			// nothing is sent.
			if (map.get("t_education").equals("null")) {
				tv_edu.setText("请选择");
				t_education="";
			} else {
				tv_edu.setText(map.get("t_education"));
				t_education=map.get("t_education");
			}
		}
		if (map.get("t_idcode") != null
				&& map.get("t_idcode").length() != 0)
			ed_tcode.setText(map.get("t_idcode"));
		// Only the label is filled here; t_city is taken from the label's text when the form is
		// saved.
		if (map.get("t_city") != null
				&& map.get("t_city").length() != 0)
			tv_city.setText(map.get("t_city"));
		else{
			// With no saved city, the label shows the city that LBSManager reports.
			LBSManager lbsManager = new LBSManager(getApplicationContext());
			tv_city.setText(lbsManager.getCity());
		}
		if(map.get("t_address") != null
				&& map.get("t_address").length() != 0)
			ed_adds.setText(map.get("t_address"));
		// These coordinates are only kept here; if they are still empty, getTInfoPostData fills
		// them from LBSManager.
		if (map.get("t_x") != null
				&& map.get("t_x").length() != 0)
			t_x=map.get("t_x");
		if (map.get("t_y") != null
				&& map.get("t_y").length() != 0)
			t_y=map.get("t_y");


	}
	void listeners(){
		im_back.setOnClickListener(this);
		ed_date.setOnClickListener(this);
		btn_upicon.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		ll_edu.setOnClickListener(this);
		ll_city.setOnClickListener(this);
	}

	/**
	 * title is not passed to the builder. type picks the field that receives the choice, and only
	 * 1 (education) is handled. The chosen entry is read from the field sList, so the list passed
	 * in must have the same order; the only caller passes sList itself.
	 */
	void MyDailog(String title, List<String> slist, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 第一个参数指定我们要显示的一组按钮多个按钮之间告诉我们点击了哪一个按钮，从而实现不同的业务逻辑
		builder.setItems(slist.toArray(new CharSequence[slist
				.size()]), new DialogInterface.OnClickListener() {

			// which 下标从0开始
			// 当我们点击了对话框中的一个按钮之后该方法会被调用
			// 我们可以在此方法中实现不同按钮的不同的业务逻辑
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (type) {
				case 1:
					tv_edu.setText(sList.get(which));
					t_education=sList.get(which);
					break;


				}

			}
		});

		builder.show();
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.im_back:
			finish();
			break;
		case R.id.ll_edu:
			MyDailog("请选择学历", sList, 1);
			break;
		case R.id.btn_ok:
			// An empty name stops the save with a toast, and nothing is posted.
			if(ed_tname.getText().toString().length()<1){
				Toast.makeText(Activity_addTeacherInfo.this, "名字不能为空", Toast.LENGTH_SHORT).show();
			}else{
				t_name=ed_tname.getText().toString();
				// If the man button is not checked, 女 is sent, even when neither button is
				// checked.
				if(rb_man.isChecked())
					t_sex="男";
				else
					t_sex="女";
				t_idcode=ed_tcode.getText().toString();
				// Surrounding spaces are trimmed and newlines removed, so the address is sent as
				// one line.
				t_address=ed_adds.getText().toString().trim().replace("\n", "");
				t_birthday=ed_date.getText().toString();
				// Converts the shown date to compact form; for example, 1990年05月20日 becomes
				// 19900520. If parsing fails, as with an empty field, t_birthday keeps the raw
				// text, such as "".
				try {
					Date date=new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).parse(t_birthday);
					SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
					t_birthday=sdf.format(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				t_city=tv_city.getText().toString();
					// The negative button, labelled 确定, starts the update; the positive one,
					// labelled 取消, only closes the dialog.
					new AlertDialog.Builder(Activity_addTeacherInfo.this).setTitle("警告").setMessage(
							"确认修改?").setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							updataTeacherInfo();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int which) {

						}
					}).show();

			}
			break;
		case R.id.ll_city:
			Intent intent = new Intent(Activity_addTeacherInfo.this,
					Activity_CityList.class);
			// The chosen city comes back through onActivityResult under request code TOLBS.
			startActivityForResult(intent, FragmentPage1.TOLBS);
			break;
		case R.id.btn_upicon:
			// A new popup is built on each click; pop holds the newest one, so the three listeners
			// below dismiss the popup that is showing.
			pop = new PopupWindow(this);

			View view = getLayoutInflater().inflate(R.layout.my_pop, null);

			Button btn_tack_photo = (Button) view
					.findViewById(R.id.btn_tack_photos);

			Button btn_select_photo = (Button) view.findViewById(R.id.btn_select_photos);

			Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle2);

			btn_tack_photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full picture to tempFile; onActivityResult only goes
					// on to cropping if that file exists.
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(intent2, PHOTO_REQUEST_TAKEPHOTO);
					pop.dismiss();
				}
			});


			btn_select_photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent22 = new Intent(Intent.ACTION_PICK, null);
					// 如果朋友们要限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
					intent22.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");

					startActivityForResult(intent22, PHOTO_REQUEST_GALLERY);
					pop.dismiss();
				}
			});

			btn_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});

			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			pop.setContentView(view);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(-1);
			// A translucent black background is set, together with the focus and outside-touch
			// settings above, so that a tap outside dismisses the popup.
			pop.setBackgroundDrawable(new ColorDrawable(0x33000000));
			pop.showAtLocation(ll_1, Gravity.BOTTOM, 0, 0);

			break;
		case R.id.ed_date:
			// The picker is given the date field, which it fills with the chosen date.
			dateDialog=new DateTimePickDialogUtil(Activity_addTeacherInfo.this, initStartDateTime);
			dateDialog.dateTimePicKDialog(ed_date);

			break;
		}
	}

	/**
	 * Sends the edited profile. Without a network, it stops with a toast before any dialog is
	 * shown. The loading dialog is closed on flags 1, -1 and 0 and on a Volley error.
	 */
	void updataTeacherInfo() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		final LoadDialog dialog = new LoadDialog(Activity_addTeacherInfo.this,
				R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestQueue mRequestQueue = App.getRequestQueue(getApplicationContext());
		StringRequest mStringRequest = new StringRequest(Method.POST,
				URLManager.TeacherUpdataURL, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				ResultManager resultManager = new ResultManager(response);
				if (resultManager.getFlag() == 1) {
					Toast.makeText(getApplicationContext(), resultManager.getMsg(), Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					// The returned data replaces the saved profile JSON that init reads the next
					// time the screen opens.
					getSharedPreferences("user", MODE_PRIVATE).edit().putString(
							"data", resultManager.getData()).commit();

					if(type==1){
						Intent intent=new Intent(Activity_addTeacherInfo.this,MainActivity.class);
						startActivity(intent);
					}
					finish();
				} else if(resultManager.getFlag()==-1) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
				}else if(resultManager.getFlag()==0){
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(getApplicationContext(), resultManager.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "网络未响应", Toast.LENGTH_SHORT).show();
			}

		}) {
			// Volley calls this when it builds the request body, so the payload reflects the
			// fields at send time and not when the request was queued.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("data", getTInfoPostData());
				return map;
			}
		};
		mRequestQueue.add(mStringRequest);

	}

	/** Escapes backslashes and quotes so a value cannot break out of its JSON string. */
	private static String escape(String value) {
		// A null value stays null, and the concatenation in getTInfoPostData then writes the text
		// null.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslash added before each quote is not doubled
		// again; a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Builds a JSON-like object with unquoted keys and quoted values, for example
	 * {t_icon:"x",t_name:"Li",...,t_id:"42"}, then encrypts it. If encryption throws, the plain
	 * string is returned.
	 */
	String getTInfoPostData(){
		//{t_icon(头像地址): t_name(名称):  t_education(学历):           t_sex(性别)    
		// t_idcode(身份证): t_x(x坐标):         t_y (y坐标):   t_address(地址):
		// t_city(城市名):   t_birthday(生日): t_id(老师ID)
		if(t_x==null||t_x.length()<1){
			LBSManager lbsManager = new LBSManager(getApplicationContext());
			// The latitude goes into t_x and the longitude into t_y.
			t_x=lbsManager.getLat();
		}
		if(t_y==null||t_y.length()<1){
			LBSManager lbsManager = new LBSManager(getApplicationContext());
			t_y=lbsManager.getLong();
		}
		t_id=TeacherInfoManager.getT_id(Activity_addTeacherInfo.this);
		String info="{t_icon:\""+escape(t_icon)+"\",t_name:\""+escape(t_name)+"\",t_education:\""+escape(t_education)+
				"\",t_sex:\""+escape(t_sex)+"\",t_idcode:\""+escape(t_idcode)+"\",t_x:\""+escape(t_x)+"\",t_y:\""+escape(t_y)+
				"\",t_address:\""+escape(t_address)+"\",t_city:\""+escape(t_city)+"\",t_birthday:\""+escape(t_birthday)+
				"\",t_id:\""+t_id+"\"}";
		try {
			info=EncryPtionManager.encry(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * Reloads the profile after an icon upload. On success, it stores the returned data and
	 * refreshes t_icon, but unlike updataTeacherInfo it leaves the screen open.
	 */
	void getTeacherInfo() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		final LoadDialog dialog = new LoadDialog(Activity_addTeacherInfo.this,
				R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		RequestQueue mRequestQueue = App.getRequestQueue(getApplicationContext());
		StringRequest mStringRequest = new StringRequest(Method.POST,
				URLManager.TeacherInfoURL, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				ResultManager resultManager = new ResultManager(response);
				if (resultManager.getFlag() == 1) {
					Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					getSharedPreferences("user", MODE_PRIVATE).edit().putString(
							"data", resultManager.getData()).commit();
					// This runs after the new data has been committed, so t_icon is read from the
					// fresh profile.
					t_icon=TeacherInfoManager.getT_icon(Activity_addTeacherInfo.this);
					if(type==1){
						Intent intent=new Intent(Activity_addTeacherInfo.this,MainActivity.class);
						startActivity(intent);
					}
				} else if(resultManager.getFlag()==-1) {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
				}else if(resultManager.getFlag()==0){
					if (dialog.isShowing()) {
						dialog.cancel();
					}
					Toast.makeText(getApplicationContext(), resultManager.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(getApplicationContext(), "网络未响应", Toast.LENGTH_SHORT).show();
			}

		}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("data", getTIDData());
				return map;
			}
		};
		mRequestQueue.add(mStringRequest);

	}
	/**
	 * Wraps the current teacher id; for example, id 42 gives {t_id:"42"} before encryption. Both
	 * the plain and the encrypted text are logged under TEST.
	 */
	String getTIDData() {
		t_id = TeacherInfoManager.getT_id(Activity_addTeacherInfo.this);
		String info = "{t_id:\"" + t_id + "\"}";
		try {
			Log.e("TEST", info);
			info = EncryPtionManager.encry(info);
			Log.e("TEST", info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity_CityList must answer request code TOLBS with result code LBSBACK and a city_name extra.
		if (requestCode == FragmentPage1.TOLBS && resultCode == FragmentPage1.LBSBACK) {
			t_city=data.getStringExtra("city_name");
			tv_city.setText(t_city);

		}
		// The cases do not check resultCode; they rely on the file-exists and data-null checks to
		// skip cancelled steps.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
			Uri uri = Uri.fromFile(tempFile);
			if (tempFile.exists()) {
				// The taken photo is cropped to a 300 by 300 square.
				startPhotoZoom(uri, 300);
			}
			break;
		case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
			// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常，下同
			if (data != null) {
				startPhotoZoom(data.getData(), 300);
			}
			break;
		case PHOTO_REQUEST_CUT:// 返回的结果
			if (data != null) {
				Bundle extras = data.getExtras();
				// The crop returns the bitmap in the "data" extra because startPhotoZoom asks for
				// return-data.
				Bitmap photo = extras.getParcelable("data");
				if(photo!=null){
					im_icon.setImageBitmap(photo);
					t_id = TeacherInfoManager.getT_id(Activity_addTeacherInfo.this);
					// The bitmap is saved locally under the teacher id; init reads that saved path
					// to show the icon.
					TeacherInfoManager.saveS_iconPath(Activity_addTeacherInfo.this, photo, t_id);

					// 上传头像
					new Thread(new Runnable() {

						@Override
						public void run() {
							handler.sendEmptyMessage(upIcon(Activity_addTeacherInfo.this, URLManager.UploadIcon));
						}
					}).start();
				} else {
					// Returning here skips the super call.
					return;
				}

			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * Created with the activity on the main thread, so getTeacherInfo runs there even though the
	 * message is sent from the upload thread. The message is upIcon's result: 1 reloads the
	 * profile, 0 tells that the upload failed.
	 */
	Handler handler = new Handler() {
		// msg.what is 1 or 0, as upIcon returns it.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				getTeacherInfo();
			} else {
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	/**
	 * 拍照/截图
	 *
	 * @param uri
	 * @param size
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// The crop runs in another activity through the camera crop action, and its result comes
		// back as PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		// The size argument is used for both width and height, so 300 gives a 300 by 300 picture.
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		// The crop output is also pointed at tempFile, which is the file upIcon sends.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private String getPhotoFileName() {
		// The name is icon_, then year month day, an underscore, hours minutes seconds, and .jpg,
		// using the device's local time.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault());
		return "icon_" + dateFormat.format(date) + ".jpg";
	}
	/**
	 * The file name is sent both as the t_icon form field and as the part name. Returns 1 on
	 * success and 0 on failure or exception.
	 */
	private int upIcon(Context context, String url) {

		// Runs on the upload thread and sends tempFile, with t_id and t_icon as form fields, as a
		// multipart post through SocketHttpRequester.
		List<FormFile> flist = new ArrayList<FormFile>();
		Map<String, String> params = new HashMap<String, String>();
		int t_id = TeacherInfoManager.getT_id(context);
		String fileName = tempFile.getName();
		params.put("t_id", t_id + "");
		params.put("t_icon", fileName);
		FormFile formFile = new FormFile(fileName, tempFile, "t_icon",
				"application/octet-stream");
		flist.add(formFile);
		// The list of one file is copied into the array form that SocketHttpRequester.post takes.
		FormFile[] files = new FormFile[flist.size()];
		int i = 0;
		for (FormFile file : flist) {
			files[i++] = file;
		}
		boolean flag = false;
		try {
			flag = SocketHttpRequester.post(url, params, files);
		} catch (Exception e) {

			e.printStackTrace();

		}
		if (flag) {
			return 1;
		} else {
			return 0;
		}
	}

}
