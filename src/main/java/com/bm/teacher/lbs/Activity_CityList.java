/*
 * Shows a city picker. The header row shows the city that LBSManager last saved, and the rows
 * below come from a POST to the city list URL, parsed by Gson into string maps, turned into
 * Content items and sorted with PinyinComparator. A floating letter overlay TextView is attached
 * to the window manager in init and handed to the SideBar, and onDestroy detaches it. Tapping a
 * row sends back the chosen city name under "city_name" with result code FragmentPage1.LBSBACK and
 * closes the screen.
 */
package com.bm.teacher.lbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.FragmentPage1;
import com.bm.teacher.R;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.newviews.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Activity_CityList extends Activity{
	private ListView mListView;
	private ImageView im_back;

	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private List<Map<String, String>> mlist;
	private static final String TAG = "Activity_CityList";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_lbs);
		getActionBar().hide();
		findViews();
		init();
	}

	void findViews() {
		mListView = (ListView) findViewById(R.id.list);
		im_back = (ImageView) findViewById(R.id.im_back);
		indexBar = (SideBar) findViewById(R.id.sideBar);
	}

	private View head;
	private TextView tv_mycity;

	void init() {
		// Inflated with no parent because it is attached straight to the window manager further
		// down, not to this layout.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		head = LayoutInflater.from(this).inflate(R.layout.head, null);
		// The header must go in before initList calls setAdapter. It takes list position 0, so
		// every city row sits one position later than its index in Clist.
		mListView.addHeaderView(head);
		tv_mycity = (TextView) head.findViewById(R.id.tv_mycity);
		LBSManager lbsManager = new LBSManager(this);
		// Reads the city that LBSManager's listener saved in SharedPreferences, or an empty string
		// if no location has been stored yet.
		String city = lbsManager.getCity();
		tv_mycity.setText(city);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The overlay is not focusable and not touchable, so it floats over the list without
		// taking touches or focus from the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		// The request is asynchronous, so Clist and the adapter stay unset until a successful
		// response reaches initList.
		CityList();// 请求网络

		im_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("Position", position + "");
				String city_name = "";
				// Position 0 is the header, so the saved city is read again instead of indexing
				// Clist.
				if (position == 0) {
					LBSManager lbsManager = new LBSManager(Activity_CityList.this);
					city_name = lbsManager.getCity();
				} else {
					// Shifts by one for the header. For example, tapping position 3 picks
					// Clist.get(2).
					city_name = Clist.get(position - 1).getName();
				}
				// The launching intent is reused as the result data, so the caller receives its
				// own extras plus "city_name".
				Intent intent = getIntent();
				intent.putExtra("city_name", city_name);
				setResult(FragmentPage1.LBSBACK, intent);
				finish();
			}
		});
	}

	/**
	 * This is the same sorted list the adapter shows, which keeps Clist indexes in step with the
	 * row positions.
	 */
	private List<Content> Clist;

	/**
	 * Each map must carry "city_initial" and "city_name". The initial is upper-cased, so "b"
	 * becomes "B", and a null initial would throw at toUpperCase. The list is sorted before the
	 * adapter sees it, and the SideBar is only given the list view once the adapter is set.
	 */
	void initList(List<Map<String, String>> mlist) {
		List<Content> list = new ArrayList<Content>();
		Content m;
		for (int i = 0; i < mlist.size(); i++) {
			m = new Content(mlist.get(i).get("city_initial").toUpperCase(Locale.getDefault()), mlist.get(i).get("city_name"));
			list.add(m);
		}
		Collections.sort(list, new PinyinComparator());
		MyAdapter adapter = new MyAdapter(this, list);
		Clist = list;
		mListView.setAdapter(adapter);
		indexBar.setListView(mListView);
	}

	void CityList() {
		// When offline it shows a toast and returns, and the list is left empty.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
			return;// 判断网络是否通畅
		} else {
			// 加载成功或失败后关闭该对话框
			final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue requestQueue = App.getRequestQueue(getApplicationContext());// 创建Volly请求队列

			StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, URLManager.CityListURL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					ResultManager manager = new ResultManager(response);
					Log.i(TAG, manager.toString());

					// Flag 1 means success, -1 a network error and 0 a server message. Any other
					// flag value leaves the loading dialog showing.
					if (manager.getFlag() == 1) {
						dialog.cancel();
						Gson gson = new Gson();
						// The "data" payload is expected to be a JSON array of objects whose
						// values are all strings.
						mlist = gson.fromJson(manager.getData(), new TypeToken<List<Map<String, String>>>() {
						}.getType());
						initList(mlist);// 加载城市列表

					} else if (manager.getFlag() == -1) {
						dialog.cancel();
						Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
					} else if (manager.getFlag() == 0) {
						dialog.cancel();
						Toast.makeText(getApplicationContext(), manager.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i(TAG, error.toString());
					dialog.cancel();
					Toast.makeText(getApplicationContext(), "网络长时间未响应,请检查网络", Toast.LENGTH_SHORT).show();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> map = new HashMap<String, String>();
					// The request sends a "data" parameter with an empty value.
					map.put("data", "");
					return map;
				}
			};
			requestQueue.add(stringRequest);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The letter overlay was added to the window manager in init, so it goes with the screen.
		mWindowManager.removeView(mDialogText);
	}
}
