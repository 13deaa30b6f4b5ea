/*
 * Confirmation screen shown after a successful registration. The back icon returns to
 * Activity_Register and the login button opens Activity_Login, and each path finishes this screen.
 */
package com.bm.teacher.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bm.teacher.App;
import com.bm.teacher.R;

public class Activity_Register_Ok extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		// Adds itself to the application's activities list before the layout is set, as the login
		// and registration screens do.
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_register_ok);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		btn_login = (Button) findViewById(R.id.btn_login);
	}

	void init() {

	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			Intent intent_back = new Intent(this, Activity_Register.class);
			startActivity(intent_back);
			finish();
			break;
		case R.id.btn_login:
			Intent intent_to_login = new Intent(this, Activity_Login.class);
			startActivity(intent_to_login);
			// Finishing here keeps the back key on the login screen from returning to this
			// confirmation.
			finish();
			break;

		default:
			break;
		}

	}
}
