/*
 * Hosts the app's three main tabs in a FragmentTabHost, tagging each tab with its label text. The
 * change listener lets logged-out users stay only on the home tab and sends them to login for the
 * other two. onResume applies a one-shot tab request left in StringUtil.fragment by other screens.
 * The activity registers itself in app.activities on create and removes itself on destroy, so
 * exitApplication can reach it.
 */
package com.bm.teacher;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.teacher.dataget.GetData;
import com.bm.teacher.login.Activity_Login;
import com.bm.teacher.login.LoginMsgManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.uitil.StringUtil;

/**
 * 主界面，包含首页，课程管理，教师中心
 */
public class MainActivity extends FragmentActivity {

	private FragmentTabHost mTabHost;
	/**
	 * Three parallel arrays read by the same index in init and getTabItemView; they must keep
	 * equal length and matching order.
	 */
	private Class<?> fragmentArray[] = { FragmentPage1.class,
			FragmentPage2.class, FragmentPage3.class };
	private int mImageViewArray[] = { R.drawable.tab_home_btn,
			R.drawable.tab_manager_btn, R.drawable.tab_person_btn };
	private String mTextviewArray[] = { "首页", "课程管理", "教师中心" };
	/**
	 * Holds the tag of the last tab switch that the listener let through.
	 */
	String Tag = "首页";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App app = (App) getApplication();
		// Joins the list that exitApplication works through on exit.
		app.activities.add(this);

		// Needs a theme with an action bar; without one getActionBar returns null and hide throws.
		ActionBar actionBar = getActionBar();
		actionBar.hide();

		setContentView(R.layout.main_tab_layout);
		findViews();
		init();
	}

	void findViews() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		try {
			// Starts the level and speciality list fetches; a failure is only logged, so tab setup
			// still runs.
			GetData.getLevels(getApplicationContext(), URLManager.LevelListURL);
			GetData.getSpec(getApplicationContext(), URLManager.SpecListrURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void init() {
		// setup must come before any addTab; fragments are placed in realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// The tab tag is the label text itself, which the listener and onResume match against.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// Set on each loop pass; every call replaces the previous listener with the same
			// behaviour.
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					// These checks compare the tab tag with the label text, so renaming a label in
					// mTextviewArray changes which tabs ask for a login. Tag is updated only when
					// the switch is allowed; otherwise the host goes back to 首页, the one tab that a
					// logged-out user may see.
					if (TextUtils.equals(tabId, "教师中心")
							&& !LoginMsgManager.ifLogin(MainActivity.this)) {
						startActivity(new Intent(MainActivity.this,
								Activity_Login.class));
						Toast.makeText(getApplicationContext(), "请先登录",
								Toast.LENGTH_SHORT).show();
						// Switching back fires onTabChanged again with 首页, which takes the else
						// branch and records it in Tag.
						mTabHost.setCurrentTabByTag("首页");
					} else if (TextUtils.equals(tabId, "课程管理")
							&& !LoginMsgManager.ifLogin(MainActivity.this)) {
						startActivity(new Intent(MainActivity.this,
								Activity_Login.class));
						Toast.makeText(getApplicationContext(), "请先登录",
								Toast.LENGTH_SHORT).show();
						mTabHost.setCurrentTabByTag("首页");
					} else {
						Tag = tabId;
					}
				}
			});
		}
		// Applies the white colour resource as the divider between tab indicators.
		mTabHost.getTabWidget().setDividerDrawable(R.color.white);
	}

	@Override
	protected void onResume() {
		// A static request from other screens: 1, 2 and 3 select a tab once and reset to 0 so
		// later resumes keep the user's choice. Any other value changes nothing. Example: 3 while
		// logged out triggers the listener's login redirect.
		switch (StringUtil.fragment) {
		case 1:
			// 首页
			mTabHost.setCurrentTabByTag("首页");
			StringUtil.fragment = 0;
			break;
		case 2:
			// 课程管理
			mTabHost.setCurrentTabByTag("课程管理");
			StringUtil.fragment = 0;
			break;
		case 3:
			// 教师中心
			mTabHost.setCurrentTabByTag("教师中心");
			StringUtil.fragment = 0;
			break;
		case 0:
			break;
		}
		super.onResume();
	}

	/**
	 * Inflates a fresh indicator per tab with that index's icon and label.
	 */
	private View getTabItemView(int index) {
		View view = getLayoutInflater().inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// "确定" exits through app.exitApplication, and "取消" only
		// dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("警告")
					.setMessage("是否离开晨星学堂")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							App app = (App) getApplication();
							app.exitApplication(app.activities);
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			// Consumed, so the key's release does not finish this screen behind the dialog.
			return true;
		}
		// Every other key keeps its default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App app = (App) getApplication();
		// Removed so exitApplication never acts on a destroyed instance.
		app.activities.remove(this);
	}
}
