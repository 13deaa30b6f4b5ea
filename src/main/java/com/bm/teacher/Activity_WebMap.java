/*
 * Loads a map page in a JavaScript-enabled WebView, with the URL built from the intent's
 * coordinate extras, and finishes when the back image is tapped. The activity adds itself to the
 * application's activities list in onCreate and removes itself in onDestroy, so those two calls
 * stay paired.
 */
package com.bm.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bm.teacher.netUitil.URLManager;

/**
 * Shows one point on the map page: the "long" and "lat" extras that the order and demand screens
 * pass.
 */
public class Activity_WebMap extends Activity {
	private WebView webView;
	private ImageView im_back;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.ativity_web_map);

		webView = (WebView) findViewById(R.id.webView);
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		// The extras are joined without encoding, and a missing extra appears as the text null,
		// giving a URL that ends in ?lng=null&lat=null.
		webView.loadUrl(URLManager.MapURL + "?lng=" + getIntent().getStringExtra("long") + "&lat="
				+ getIntent().getStringExtra("lat"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App app = (App) getApplication();
		app.activities.remove(this);
	}
}
