/*
 * Lets a teacher submit or revise a qualification application made of name, phone, address, a
 * chosen category and up to two ID photos. onCreate reads the teacher id and asks the server for
 * the application state through getAptitudeslist. The reply sets status and the category list and,
 * for an existing application, fills the form through inputMessage. onActivityResult takes photos
 * from the camera or gallery, writes each as a new JPEG and stores its path in path1 or path2
 * according to type. btn_ok checks the form, then runs upApply or Applyupdata on a worker thread
 * as a multipart post, and handler reports the outcome on the main thread.
 */
package com.bm.teacher.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.uitil.FormFile;
import com.bm.teacher.uitil.ImageUitl;
import com.bm.teacher.uitil.KeyBoardUtils;
import com.bm.teacher.uitil.MyWindowUtil;
import com.bm.teacher.uitil.SocketHttpRequester;
import com.bm.teacher.uitil.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Activity_TeacherApply extends Activity implements
		android.view.View.OnClickListener {

	private TextView tv_apply;
	private EditText ed_name, ed_phone, ed_address;
	private LinearLayout ll_1, ll_type;
	private ScrollView sv_3;
	private Button btn_ok;
	private ImageView im_back, im_1, im_2;
	private PopupWindow pop;
	private List<Map<String, Object>> appaylist;
	private Map<String, Object> appayinfo;
	/**
	 * t_id comes from TeacherInfoManager. role_id stays 0 until a category is picked or loaded,
	 * and btn_ok rejects any value below 1. q_id is the existing application id, which only
	 * Applyupdata sends. status holds the server's "type": 0 for a new application, 1 for one
	 * under review, 2 for an approved one. It stays 0 if no reply is read, so btn_ok then takes
	 * the new-application path.
	 */
	private int t_id, role_id = 0, q_id, status;
	/**
	 * The front and back photo slots share these request codes; type, not the code, decides which
	 * slot receives the result.
	 */
	private final static int PHOTO_REQUEST_TAKEPHOTO = 10;// 拍照
	private final static int PHOTO_REQUEST_GALLERY = 20;// 从相册中选择
	/**
	 * The camera writes the front photo here. The name is fixed once, when the activity object is
	 * constructed, so each capture into this slot overwrites the same file.
	 */
	private File tempFile1 = new File(Environment.getExternalStorageDirectory()
			, getPhotoFileName());
	private File tempFile2 = new File(Environment.getExternalStorageDirectory()
			, getPhotoFileName());
	/**
	 * im_1 and im_2 set this before opening the picker, and onActivityResult reads it, so it must
	 * not change between the two.
	 */
	private int type = 1; // 1 上传正面 2，上传反面
	/**
	 * path1 and path2 are the rewritten JPEG paths to upload and stay null until a photo is
	 * chosen. o_pic1 and o_pic2 keep the server's stored picture names for Applyupdata. The q_
	 * strings snapshot the trimmed form text, so the worker thread reads fixed values instead of
	 * the views.
	 */
	private String path1, path2, q_name, q_mobile, q_address, o_pic1, o_pic2;
	/**
	 * btn_ok assigns this before starting a worker thread, and handler reads it, so no handler
	 * message may arrive before that assignment.
	 */
	private LoadDialog dialog;
	/**
	 * The handler is created on the main thread, so the worker threads post here to touch UI.
	 * Message 0 means a new application succeeded, 1 means an update succeeded and 2 means either
	 * failed. All cancel the dialog that btn_ok assigned before starting the thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			if (msg.what == 0) {
				Toast.makeText(Activity_TeacherApply.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				// Only the two success codes close the screen; after a failure the form stays open
				// with its contents, so the user can resend.
				finish();
			} else if (msg.what == 1) {
				Toast.makeText(Activity_TeacherApply.this, "更新陈功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(Activity_TeacherApply.this, "上传失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((App) getApplication()).activities.add(this);
		getActionBar().hide();
		// The keyboard stays hidden on entry even though the form starts with text fields.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_apply);
		// findViews must run first, because init starts the request whose reply writes to btn_ok,
		// the inputs and the images.
		findViews();
		init();
		listeners();

	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		sv_3 = (ScrollView) findViewById(R.id.sv_3);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_address = (EditText) findViewById(R.id.ed_address);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		tv_apply = (TextView) findViewById(R.id.tv_apply);
		im_1 = (ImageView) findViewById(R.id.im_1);
		im_2 = (ImageView) findViewById(R.id.im_2);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	void init() {
		// t_id must be set before getAptitudeslist runs, because getPostData embeds it in the
		// request body. The empty list and map let onClick work before any reply arrives.
		t_id = TeacherInfoManager.getT_id(this);
		appaylist = new ArrayList<Map<String, Object>>();
		appayinfo = new HashMap<String, Object>();
		getAptitudeslist();
	}

	/**
	 * Called only for status 1 and 2, after appayinfo has been replaced by the server's "info"
	 * map. Each image URL is URLManager.PicURL followed by the stored name, while o_pic1 and
	 * o_pic2 keep the bare names.
	 */
	void inputMessage() {
		ed_address.setText((String) appayinfo.get("q_address"));
		ed_name.setText((String) appayinfo.get("q_name"));
		ed_phone.setText((String) appayinfo.get("q_mobile"));
		tv_apply.setText((String) appayinfo.get("role_name"));

		String pic1 = URLManager.PicURL + (String) appayinfo.get("q_pic1");
		String pic2 = URLManager.PicURL + (String) appayinfo.get("q_pic2");
		imageLoader.displayImage(pic1, im_1);
		imageLoader.displayImage(pic2, im_2);
		o_pic1 = (String) appayinfo.get("q_pic1");
		o_pic2 = (String) appayinfo.get("q_pic2");
		// Gson parses every JSON number in an untyped map as a Double, so q_id and role_id must
		// be cast to double before narrowing to int. The keys must be present, because unboxing a
		// missing value throws.
		double qIdValue = (double) appayinfo.get("q_id");
		q_id = (int) qIdValue;
		double roleIdValue = (double) appayinfo.get("role_id");
		role_id = (int) roleIdValue;
	}

	void listeners() {
		im_back.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		im_1.setOnClickListener(this);
		im_2.setOnClickListener(this);
		// Each photo view becomes a square half the window width; for a width of 1080 both are 540
		// by 540.
		int w = MyWindowUtil.getWidth(this);
		LayoutParams params = im_1.getLayoutParams();
		params.width = w / 2;
		params.height = w / 2;
		im_1.setLayoutParams(params);

		LayoutParams params2 = im_2.getLayoutParams();
		params2.width = w / 2;
		params2.height = w / 2;
		im_2.setLayoutParams(params2);
		ed_phone.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks the phone only when focus leaves the field, and only warns through a
				// toast and an error mark. btn_ok repeats the same checks before sending.
				if (hasFocus == false) {
					if (ed_phone.getText().toString().trim().length() < 1) {
						Toast.makeText(Activity_TeacherApply.this,
								"请输入手机号", Toast.LENGTH_SHORT).show();
						ed_phone.setError("手机号");
					} else {

						if (!StringUtil.isMobile(ed_phone.getText().toString()
								.trim())) {
							Toast.makeText(Activity_TeacherApply.this,
									"请输入正确的手机号", Toast.LENGTH_SHORT).show();
							ed_phone.setError("手机号");
						}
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
		case R.id.ll_type:
			// This lists the categories from the last server response. If it was not read, appaylist
			// is still the empty list from init() and the dialog has no items.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final List<String> list = new ArrayList<String>();
			for (int i = 0; i < appaylist.size(); i++) {
				list.add((String) appaylist.get(i).get("role_name"));
			}
			builder.setItems(list.toArray(new CharSequence[list.size()]),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							tv_apply.setText(list.get(which));
							// The category id arrives from Gson as a Double. Index which matches
							// appaylist because list was built in the same order.
							double roleId = (double) appaylist.get(which).get(
									"role_id");
							role_id = (int) roleId;

						}
					}).show();
			break;
		case R.id.im_1:

			// Hides the keyboard from all three inputs before the photo popup opens at the bottom
			// of the screen.
			KeyBoardUtils.closeKeybord(ed_name, getApplicationContext());
			KeyBoardUtils.closeKeybord(ed_address, getApplicationContext());
			KeyBoardUtils.closeKeybord(ed_phone, getApplicationContext());
			type = 1;
			// A new popup is built on each click and stored in pop, so the button listeners inside
			// it can dismiss it.
			pop = new PopupWindow(this);
			View view = getLayoutInflater().inflate(R.layout.my_pop, null);
			Button btn_tack_photo = (Button) view
					.findViewById(R.id.btn_tack_photos);
			Button btn_select_photo = (Button) view
					.findViewById(R.id.btn_select_photos);
			Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle2);
			btn_tack_photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera write the full image to tempFile1, so the
					// camera branch of onActivityResult reads that file and ignores the returned
					// Intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile1));
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					pop.dismiss();
				}
			});
			btn_select_photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The gallery returns a content Uri, which onActivityResult turns into a file
					// path.
					Intent intent2 = new Intent(Intent.ACTION_PICK, null);
					intent2.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent2, PHOTO_REQUEST_GALLERY);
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
			// A background drawable lets outside touches dismiss the popup on older platform
			// versions; 0x33000000 is a partly transparent black.
			pop.setBackgroundDrawable(new ColorDrawable(0x33000000));
			pop.showAtLocation(ll_1, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.im_2:
			// Mirrors the im_1 case, but sets type 2, writes camera output to tempFile2 and leaves
			// the keyboard as it is.
			type = 2;
			pop = new PopupWindow(this);
			View view2 = getLayoutInflater().inflate(R.layout.my_pop, null);
			Button btn_tack_photo2 = (Button) view2
					.findViewById(R.id.btn_tack_photos);
			Button btn_select_photo2 = (Button) view2
					.findViewById(R.id.btn_select_photos);
			Button btn_cancle2 = (Button) view2.findViewById(R.id.btn_cancle2);
			btn_tack_photo2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile2));
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					pop.dismiss();
				}
			});
			btn_select_photo2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent(Intent.ACTION_PICK, null);
					intent2.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent2, PHOTO_REQUEST_GALLERY);
					pop.dismiss();
				}
			});
			btn_cancle2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					pop.dismiss();
				}
			});
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			pop.setContentView(view2);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setAnimationStyle(-1);
			pop.setBackgroundDrawable(new ColorDrawable(0x33000000));
			pop.showAtLocation(ll_1, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.btn_ok:
			// The checks run in order, and the first failure shows a toast and returns before any
			// dialog appears.
			if (ed_name.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if (ed_phone.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtil.isMobile(ed_phone.getText().toString().trim())) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (ed_address.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入联系地址", Toast.LENGTH_SHORT).show();
				return;
			}
			if (role_id == 0 || role_id < 1) {
				Toast.makeText(this, "请选择申请类别", Toast.LENGTH_SHORT).show();
				return;
			}
			q_name = ed_name.getText().toString().trim();
			q_mobile = ed_phone.getText().toString().trim();
			q_address = ed_address.getText().toString().trim();
			// One dialog covers both branches; handler cancels it when the worker reports, and the
			// missing-photo return cancels it directly.
			dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// A new application needs the front photo; the back photo is optional. The update path
			// skips this check, because Applyupdata always sends o_pic1 and o_pic2 and adds only
			// newly chosen photos.
			if (status == 0) {
				// 申请
				if (path1 == null || path1.length() < 1) {
					dialog.cancel();
					Toast.makeText(this, "请添加证件正面照", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						String applyUrl = URLManager.TeacherApply;
						int result = upApply(Activity_TeacherApply.this,
								applyUrl);
						// upApply returns 1 on success; that becomes handler code 0, and any other
						// result becomes code 2.
						handler.sendEmptyMessage(result == 1 ? 0 : 2);
					}
				}).start();
			} else if (status == 1) {
				// 上传修改

				new Thread(new Runnable() {

					@Override
					public void run() {

						String uppdataURL = URLManager.ApplyUpdata;
						int result = Applyupdata(Activity_TeacherApply.this,
								uppdataURL);
						// A successful update becomes code 1, so handler shows its own message; a
						// failure shares code 2 with the apply path.
						handler.sendEmptyMessage(result == 1 ? 1 : 2);
					}
				}).start();
			}
			break;
		default:
			break;

		}
	}

	// 获取列表
	void getAptitudeslist() {
		// When offline, no request is sent, so status stays 0 and appaylist stays empty.
		if (!(NetWorkStatus.isNetworkAvailable(getApplicationContext()))) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(this,
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());
			// Posts the encrypted teacher id to URLManager.Applyinfo through Volley. Both the
			// reply and the error callback run on the main thread, so they can touch views and the
			// dialog directly.
			StringRequest stringRequest = new StringRequest(Method.POST,
					URLManager.Applyinfo, new Listener<String>() {

						@Override
						public void onResponse(String response) {

							ResultManager manager = new ResultManager(response);

							if (dialog.isShowing()) {
								dialog.cancel();
							}
							// The ResultManager flag picks the branch: 1 carries data, -1 means a
							// network error, and 0 carries a message from the server.
							if (manager.getFlag() == 1) {
								Map<String, Object> map = new HashMap<String, Object>();
								Gson gson = new Gson();
								try {
									// The anonymous subclass keeps the generic type Map<String,
									// Object> at runtime, so Gson builds nested maps and lists.
									TypeToken<Map<String, Object>> type = new TypeToken<Map<String, Object>>() {
									};
									map = gson.fromJson(manager.getData(),
											type.getType());
								} catch (JsonSyntaxException e) {
									// If parsing fails, map stays the empty HashMap, and unboxing
									// "type" below then throws a NullPointerException.
									e.printStackTrace();
								}
								// "type" arrives as a Double like every other number in the
								// untyped map, hence the cast before narrowing.
								double statusValue = (double) map.get("type");
								status = (int) statusValue;
								switch (status) {
								case 0:
									// 申请
									appaylist = (List<Map<String, Object>>) map
											.get("list");
									break;
								case 1:
									// 修改
									btn_ok.setText("申请中,修改上传");
									appaylist = (List<Map<String, Object>>) map
											.get("list");
									appayinfo = (Map<String, Object>) map
											.get("info");
									inputMessage();
									break;
								case 2:
									// 申请成功
									btn_ok.setText("申请成功,您可以开课接课了");
									// An approved application is shown read-only: the inputs are
									// disabled, and the category, photo and submit views stop
									// taking clicks, while inputMessage still fills in the stored
									// values.
									ed_address.setEnabled(false);
									ed_name.setEnabled(false);
									ed_phone.setEnabled(false);
									ll_type.setClickable(false);
									ed_address.setEnabled(false);
									btn_ok.setClickable(false);
									im_1.setClickable(false);
									im_2.setClickable(false);

									appaylist = (List<Map<String, Object>>) map
											.get("list");
									appayinfo = (Map<String, Object>) map
											.get("info");
									inputMessage();
									break;
								default:
									break;
								}

							} else if (manager.getFlag() == -1) {

								Toast.makeText(getApplicationContext(),
										"网络错误", Toast.LENGTH_SHORT).show();
							} else if (manager.getFlag() == 0) {
								Toast.makeText(getApplicationContext(),
										manager.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(getApplicationContext(), "网络未响应",
									Toast.LENGTH_SHORT).show();
						}
					}) {

				// Volley calls this when it builds the form body; the request carries a single
				// field, "data".
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}

			};
			requestQueue.add(stringRequest);

		}
	}

	String getPostData() {
		// Builds a JSON-like string with the id quoted, for example t_id 42 gives {t_id:"42"},
		// then encrypts it. If encryption throws, the unencrypted string is returned.
		String data = "{t_id:\"" + t_id + "\"}";
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return data;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not read, so each branch relies on its own null checks to ignore a pick
		// that produced nothing.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			String pathImage1;
			if (type == 1) {
				pathImage1 = tempFile1.getAbsolutePath();
			} else {
				pathImage1 = tempFile2.getAbsolutePath();
			}
			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inJustDecodeBounds = true;

			// Reads the captured file through ImageUitl.getimage; a null bitmap leaves the slot
			// unchanged and returns without calling super.
			Bitmap bitmap1 = ImageUitl.getimage(pathImage1);// 加载图片
			if (bitmap1 != null) {
				// The image is written again as a JPEG at quality 100 to a new file from
				// getPhotopath, and that new file, not the temp file, is what gets uploaded.
				File file1 = new File(getPhotopath());
				ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos1);// 图片最大限度
				byte[] byteArray1 = baos1.toByteArray();
				try {
					FileOutputStream fos1 = new FileOutputStream(file1);
					BufferedOutputStream bos1 = new BufferedOutputStream(fos1);
					bos1.write(byteArray1);
					bos1.close();
				} catch (FileNotFoundException e) {
					// Write errors are only printed; the new path is still stored below even if
					// the file was not fully written.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						baos1.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				options1.inJustDecodeBounds = false;
				// Frees the bitmap's pixel memory once its bytes are on disk; the preview reloads
				// the file through imageLoader.
				bitmap1.recycle();
				pathImage1 = file1.getAbsolutePath();
				if (type == 1) {
					path1 = pathImage1;
					imageLoader.displayImage("file://" + path1, im_1);
				} else {
					path2 = pathImage1;
					imageLoader.displayImage("file://" + path2, im_2);
				}
			} else {
				return;
			}
			break;

		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				Uri uri = data.getData();
				// Only Uris with an authority are queried; the DATA column gives the file path
				// that getimage needs.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);

					if (null == cursor) {
						return;
					}
					cursor.moveToFirst();
					String pathImage = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;

					Bitmap bitmap = ImageUitl.getimage(pathImage);// 加载图片
					if (bitmap == null) {
						return;
					}
					File file = new File(getPhotopath());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Gallery images are written again at quality 80, lower than the 100 used for
					// camera shots.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					byte[] byteArray = baos.toByteArray();
					try {
						FileOutputStream fos = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						bos.write(byteArray);
						bos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					options.inJustDecodeBounds = false;
					bitmap.recycle();
					pathImage = file.getAbsolutePath();
					if (type == 1) {
						path1 = pathImage;
						imageLoader.displayImage("file://" + path1, im_1);
					} else {
						path2 = pathImage;
						imageLoader.displayImage("file://" + path2, im_2);
					}
				}
			} else {
				return;
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String getPhotoFileName() {
		// Names the camera temp files with yyyyMMdd_HHmmss plus .jpg, so the name changes at most
		// once a second.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault());
		return dateFormat.format(date) + ".jpg";

	}

	/**
	 * Runs on the worker thread and reads the fields btn_ok filled in. Returns 1 only when
	 * SocketHttpRequester.post returns true, and 0 when it returns false or throws.
	 */
	private int upApply(final Context context, String url) {

		List<FormFile> flist = new ArrayList<FormFile>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("t_id", t_id + "");
		map.put("q_name", q_name);
		map.put("q_mobile", q_mobile);
		map.put("role_id", role_id + "");
		map.put("q_address", q_address);

		// A photo is attached only when its path is longer than one character. Its file name is
		// sent both as a text field and as the name of the file part.
		if (path1 != null && path1.length() > 1) {
			String q_pic1 = new File(path1).getName();
			map.put("q_pic1", q_pic1);
			FormFile formFile = new FormFile(q_pic1, new File(path1),
					"q_pic1", "application/octet-stream");
			flist.add(formFile);
		}
		if (path2 != null && path2.length() > 1) {
			String q_pic2 = new File(path2).getName();
			map.put("q_pic2", q_pic2);
			FormFile formFile = new FormFile(q_pic2, new File(path2),
					"q_pic2", "application/octet-stream");
			flist.add(formFile);
		}

		// The array has exactly one slot per attached photo; with only the front photo chosen it
		// holds one FormFile.
		FormFile[] files = new FormFile[flist.size()];
		for (int i = 0; i < flist.size(); i++) {
			files[i] = flist.get(i);
		}
		int flag = 0;
		try {
			if (SocketHttpRequester.post(url, map, files)) {
				flag = 1;
			} else {
				flag = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Builds the same request as upApply, and adds q_id and the stored names o_pic1 and o_pic2;
	 * newly chosen photos go under q_pic1 and q_pic2.
	 */
	private int Applyupdata(final Context context, String url) {

		List<FormFile> flist = new ArrayList<FormFile>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("t_id", t_id + "");
		map.put("q_id", q_id + "");
		map.put("o_pic1", o_pic1);
		map.put("o_pic2", o_pic2);
		map.put("q_name", q_name);
		map.put("q_mobile", q_mobile);
		map.put("role_id", role_id + "");
		map.put("q_address", q_address);

		if (path1 != null && path1.length() > 1) {
			String q_pic1 = new File(path1).getName();
			map.put("q_pic1", q_pic1);
			FormFile formFile = new FormFile(q_pic1, new File(path1),
					"q_pic1", "application/octet-stream");
			flist.add(formFile);
		}
		if (path2 != null && path2.length() > 1) {
			String q_pic2 = new File(path2).getName();
			map.put("q_pic2", q_pic2);
			FormFile formFile = new FormFile(q_pic2, new File(path2),
					"q_pic2", "application/octet-stream");
			flist.add(formFile);
		}

		FormFile[] files = new FormFile[flist.size()];
		for (int i = 0; i < flist.size(); i++) {
			files[i] = flist.get(i);
		}
		// Same result code as upApply: 1 when the post succeeds, 0 on false or on any exception.
		int flag = 0;
		try {
			if (SocketHttpRequester.post(url, map, files)) {
				flag = 1;
			} else {
				flag = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public String getPhotopath() {
		// hh gives a 12-hour clock, and the Calendar uses Locale.CHINA for the time fields.
		String name = "bmpic_" + DateFormat.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA)) + ".jpg";
		String pathUrl = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
		File file = new File(pathUrl);
		// mkdirs creates DCIM/Camera with any missing parents and does nothing if it already
		// exists; its result is not checked.
		file.mkdirs();
		return pathUrl + name;
	}

}
