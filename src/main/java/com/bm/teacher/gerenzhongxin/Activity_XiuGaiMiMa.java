/*
 * Checks the two fields on a btn_edit click, then UpdataMiMa posts the encrypted text from
 * getPostData through the shared Volley queue behind a loading dialog. ResultManager reads the
 * reply and decides between saving the new hash and closing the screen, or showing a toast. The
 * edit fields are read again when Volley builds the body and when success arrives, so their text
 * at that moment is what gets hashed, not a copy taken at the click.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.MD5Manager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the password: the old and the new one go to the server as MD5 (old_password,
 * t_password); on success the saved teacher (preferences "user", key "data") takes the new
 * t_password, which the withdraw form checks, and the screen returns to the settings.
 */
public class Activity_XiuGaiMiMa extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private EditText ed_oldpwd, ed_newpwd;
	private Button btn_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_xiugaimima);
		im_back = (ImageView) findViewById(R.id.im_back);
		ed_oldpwd = (EditText) findViewById(R.id.ed_oldpwd);
		ed_newpwd = (EditText) findViewById(R.id.ed_newpwd);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		im_back.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_edit:
			// Both fields are trimmed, so leading and trailing spaces neither count toward the
			// length nor get hashed.
			String newpwd = ed_newpwd.getText().toString().trim();
			if (ed_oldpwd.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
			} else if (newpwd.length() < 6 || newpwd.length() > 16) {
				Toast.makeText(this, "密码为6-16位字母或数字", Toast.LENGTH_SHORT).show();
			} else {
				UpdataMiMa();
			}
			break;
		}
	}

	void UpdataMiMa() {
		// Returning before the dialog is shown leaves nothing on screen to close.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		RequestQueue requestQueue = App.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, URLManager.UpdateMyPassWord,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						ResultManager manager = new ResultManager(response);
						Log.i("test", manager.toString());
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						// On flag 1 the stored user JSON is read back as a map, its t_password is
						// replaced by the MD5 of the new field text, and the map is written back
						// synchronously with commit before the screen closes.
						if (manager.getFlag() == 1) {
							SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
							Map<String, String> user = new Gson().fromJson(sp.getString("data", ""),
									new TypeToken<Map<String, String>>() {
									}.getType());
							user.put("t_password", MD5Manager.getMd5Code(ed_newpwd.getText().toString().trim()));
							sp.edit().putString("data", new Gson().toJson(user)).commit();
							Toast.makeText(Activity_XiuGaiMiMa.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (manager.getFlag() == -1) {
							Toast.makeText(Activity_XiuGaiMiMa.this, "网络错误", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(Activity_XiuGaiMiMa.this, manager.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(Activity_XiuGaiMiMa.this, "网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", getPostData());
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	String getPostData() {
		// Both passwords become 32-character lower-case hex, so no quotes from the typed text
		// reach the hand-built JSON. t_id is inserted as it is.
		String old_password = MD5Manager.getMd5Code(ed_oldpwd.getText().toString().trim());
		String t_password = MD5Manager.getMd5Code(ed_newpwd.getText().toString().trim());
		String data = "{t_id:\"" + TeacherInfoManager.getT_id(this) + "\",old_password:\"" + old_password
				+ "\",t_password:\"" + t_password + "\"}";
		// If encryption fails, the plain JSON is posted.
		try {
			data = EncryPtionManager.encry(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
