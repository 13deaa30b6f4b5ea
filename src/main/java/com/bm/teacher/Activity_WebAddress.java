/*
 * Shows a web map page in a WebView and returns the spot the user picks. The map opens at the
 * longitude and latitude passed in the launching intent. The page's JavaScript reports each pick
 * through an object exposed as "stub", whose two methods parse a JSON object of strings into the
 * lng, lat and address fields. Tapping the confirm view copies those fields into the intent and
 * returns it with result code Activity_Releaseclass.MapBack, while the back image just closes the
 * screen. The activity adds itself to App's activities list on creation and removes itself on
 * destroy.
 */
package com.bm.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.release.Activity_Releaseclass;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class Activity_WebAddress extends Activity implements View.OnClickListener {

	private WebView webView;
	private TextView tv_sure;
	private ImageView im_back;
	private String lng;
	private String lat;
	private String address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the application to be an App, and registering here lets
		// App.exitApplication finish this screen.
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_web_address);
		findviews();
		init();
		listeners();

	}

	void findviews() {
		webView = (WebView) findViewById(R.id.webView);
		im_back = (ImageView) findViewById(R.id.im_back);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
	}

	// 配置WebView并注册供JS调用的接口
	@SuppressLint("SetJavaScriptEnabled")
	void init() {
		// 启用JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		final WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wSet.setDomStorageEnabled(true);
		wSet.setAppCacheEnabled(true);
		// Cached copies are used even when stale, and the network only when nothing is cached.
		wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.addJavascriptInterface(new JsToJava(), "stub");
		// If an extra is missing, getStringExtra gives null and string joining writes the text
		// null into the query, e.g. ?lng=null&lat=30.5.
		String MyURL = URLManager.MapURL + "?lng="
				+ getIntent().getStringExtra("lng") + "&lat="
				+ getIntent().getStringExtra("lat");
		webView.loadUrl(MyURL);
	}
	public class JsToJava {
		// 供JS调用的方法
		@JavascriptInterface
		public void getPosition1(String paramFromJS) {
			// 输出JS传入的数据
			Log.e("1", paramFromJS);
			Map<String, String> map = new HashMap<String, String>();
			Gson gson = new Gson();
			map = gson.fromJson(paramFromJS,
					new TypeToken<Map<String, String>>() {
					}.getType());
			// Keys absent from the JSON leave the field null, and until the page calls either
			// method all three fields stay null.
			lng = map.get("lng");
			lat = map.get("lat");
			address = map.get("address");
			
		}
		@JavascriptInterface
		public void getPosition2(String paramFromJS) {
			// 输出JS传入的数据
			Log.e("2", paramFromJS);
			Map<String, String> map = new HashMap<String, String>();
			Gson gson = new Gson();
			map = gson.fromJson(paramFromJS,
					new TypeToken<Map<String, String>>() {
					}.getType());
			lng = map.get("lng");
			lat = map.get("lat");
			address = map.get("address");
			
		}
	}

	void listeners() {
		im_back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.tv_sure:
			// The launching intent is reused, so the result carries its other extras too, and the
			// three keys below replace the ones passed in.
			Intent intent=getIntent();
			Log.e("lng", String.valueOf(lng));
			Log.e("lat", String.valueOf(lat));
			Log.e("address", String.valueOf(address));
			intent.putExtra("lng", lng);
			intent.putExtra("lat", lat);
			intent.putExtra("address", address);
			setResult(Activity_Releaseclass.MapBack, intent);
			webView.destroy();
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App app = (App) getApplication();
		app.activities.remove(this);
	}
}
