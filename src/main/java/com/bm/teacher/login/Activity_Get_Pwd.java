/*
 * Shows the confirmation screen after a password reset. The back image and the login button both
 * open Activity_Login and finish this screen, and the activity registers itself in the
 * application's activity list when it is created.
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

public class Activity_Get_Pwd extends Activity implements View.OnClickListener {
	private Button btn_login;// 前往登陆
	private ImageView im_back;// 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().hide();

		App app = (App) this.getApplication();
		// Added to the App's shared activity list, the same as the other login screens do.
		app.activities.add(this);

		this.setContentView(R.layout.activity_get_pwd_ok);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) this.findViewById(R.id.im_back);
		btn_login = (Button) this.findViewById(R.id.btn_login);
	}

	void init() {

	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both cases lead to the same place: the login screen starts and this screen closes, so
		// back navigation does not return here.
		switch (v.getId()) {
		case R.id.im_back:
			// 取消修改密码 返回登录界面
			startActivity(new Intent(this, Activity_Login.class));
			finish();
			break;

		case R.id.btn_login:
			// 前往登录界面
			startActivity(new Intent(this, Activity_Login.class));
			finish();
			break;
		}
	}
}
