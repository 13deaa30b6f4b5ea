/*
 * Settings screen. It shows support contact values stored in the "kfinfo" preferences and routes
 * clicks to back, password change, logout or a support call. Logout opens the login screen, clears
 * the stored teacher info, writes a login record for the saved phone with 0, and then closes this
 * screen.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.login.Activity_Login;
import com.bm.teacher.login.LoginMsgManager;
import com.bm.teacher.netUitil.TeacherInfoManager;

public class Activity_Setting extends Activity implements OnClickListener {
	private ImageView im_back;
	private LinearLayout ll_xiugaimima, ll_kf;
	private Button btn_exit;
	private TextView tv_kf, tv_qq;
	private String kf, qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_mysetting);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ll_xiugaimima = (LinearLayout) findViewById(R.id.ll_xiugaimima);
		ll_kf = (LinearLayout) findViewById(R.id.ll_kf);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		tv_kf = (TextView) findViewById(R.id.tv_kf);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
	}

	void init() {
		SharedPreferences sp = getSharedPreferences("kfinfo", MODE_PRIVATE);
		// When a key is absent, the fallback text is shown. For kf that same text is also what the
		// support call would dial.
		kf = sp.getString("kf400", "暂无");
		qq = sp.getString("qq", "暂无");
		tv_kf.setText(kf);
		tv_qq.setText(qq);
	}

	void listeners() {
		im_back.setOnClickListener(this);
		ll_xiugaimima.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		ll_kf.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.ll_xiugaimima: {
			Intent intent = new Intent(this, Activity_XiuGaiMiMa.class);
			startActivity(intent);

		}
			break;

		case R.id.btn_exit: {
			Intent intent = new Intent(this, Activity_Login.class);
			startActivity(intent);
			// The login screen is started first, then the stored teacher data is cleared and a
			// login record is written with the saved phone and 0.
			TeacherInfoManager.clearTInfo(this);
			LoginMsgManager.insertLoginMsg(this,
					LoginMsgManager.getUser_phone(this), 0);
			finish();
		}
			break;

		case R.id.ll_kf:
			new AlertDialog.Builder(this).setTitle("警告")
					.setMessage("是否拨打" + kf)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dials the stored kf value directly with ACTION_CALL. No prompt
							// follows the confirm button.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + kf));
							startActivity(intent);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})

					.show();
			break;

		default:
			break;
		}
	}

}
