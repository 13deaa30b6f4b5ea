/*
 * Splash screen: goes full screen, starts the level and speciality list fetches and location, and
 * fades in ll_pic. Each resume starts a worker thread that waits about three seconds and then
 * signals the main-thread handler, which opens MainActivity and finishes. flag is shared between
 * the UI thread and the worker; the back key clears it so no signal is sent and the app exits.
 */
package com.bm.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.bm.teacher.dataget.GetData;
import com.bm.teacher.lbs.LBSManager;
import com.bm.teacher.netUitil.URLManager;

public class StartActivity extends Activity {

	LinearLayout ll_pic;
	/**
	 * volatile so the worker thread sees the UI thread's write from onKeyDown.
	 */
	volatile boolean flag = true;
	/**
	 * Created during construction on the UI thread, so messages run on the main looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A second timer (the splash was resumed again) finds this screen finishing already.
			if (isFinishing()) {
				return;
			}
			Intent intent = new Intent(StartActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_startview);
		App app = (App) getApplication();
		app.activities.add(this);

		try {
			GetData.getLevels(getApplicationContext(), URLManager.LevelListURL);
			GetData.getSpec(getApplicationContext(), URLManager.SpecListrURL);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);

		// Starts location lookup while the splash is shown.
		new LBSManager(this).StartLBS();
	}

	@Override
	protected void onResume() {
		super.onResume();
		start();
		// A new worker starts on every resume.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 30 × 100 ms gives 3000 ms; once flag is false the remaining passes skip the
				// sleep and end at once.
				for (int i = 0; i < 30; i++) {
					if (flag) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Checked again so a back press during the wait sends nothing.
				if (flag) {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	void start() {
		// 2500 ms fade from half to full opacity, ending before the 3000 ms wait does.
		Animation animation = new AlphaAnimation(0.5f, 1.0f);
		animation.setDuration(2500);
		ll_pic.startAnimation(animation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = false;
			App app = (App) getApplication();
			// Closes every registered activity; flag was cleared first so the worker posts no
			// message.
			app.exitApplication(app.activities);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App app = (App) getApplication();
		app.activities.remove(this);
	}
}
