/*
 * Loads one text page into a JavaScript-enabled WebView: the text base address followed by the
 * n_id extra. Tapping the back image finishes the screen, and the activity adds itself to the
 * application's activities list when it is created.
 */
package com.bm.teacher.gerenzhongxin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.netUitil.URLManager;

/**
 * Shows one operation-flow text, chosen by the n_id extra from Activity_CaoZuoLiuCheng.
 */
public class Activity_Web_LiuCheng extends Activity {
	private WebView webView;
	private ImageView im_back;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_web_liucheng);

		webView = (WebView) findViewById(R.id.webView);
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		// getIntExtra falls back to 0 when n_id is absent, so the URL then ends in 0.
		webView.loadUrl(URLManager.TextURL + getIntent().getIntExtra("n_id", 0));
	}
}
