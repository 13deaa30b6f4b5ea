/*
 * Displays a server-hosted page in a WebView with JavaScript enabled. The header comes from the
 * title extra, and the address is URLManager.TextURL2 followed by the integer n_id extra, or 0 if
 * absent. The back image finishes the activity.
 */
package com.bm.teacher.gerenzhongxin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.netUitil.URLManager;

public class Activity_Web extends Activity {
	private WebView webView;
	private ImageView im_back;
	private TextView tv_title;
	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App)getApplication();
		app.activities.add(this);
		this.setContentView(R.layout.activity_web);
		getActionBar().hide();

		webView = (WebView) findViewById(R.id.webView);
		im_back = (ImageView) findViewById(R.id.im_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));

		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);

		// With n_id 4, as Activity_Wallet sends, the loaded address is TextURL2 followed by 4.
		webView.loadUrl(URLManager.TextURL2
				+ getIntent().getIntExtra("n_id", 0));

	}

}
