/*
 * Shows the teacher-centre tab: a header with the signed-in teacher's name, phone and avatar, plus
 * rows that each open another screen. onViewCreated finds the views and then attaches this
 * fragment as the one click listener, so findViews must run before listeners. Each onResume checks
 * the login state again. When logged in it fills the header from the "user" shared preferences
 * JSON; otherwise it hides ll_1 and clears the header. Clicks are checked against login at click
 * time and go to the login screen until the user signs in.
 */
package com.bm.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.teacher.gerenzhongxin.ActivityMyDingDan;
import com.bm.teacher.gerenzhongxin.Activity_CaoZuoLiuCheng;
import com.bm.teacher.gerenzhongxin.Activity_Setting;
import com.bm.teacher.gerenzhongxin.Activity_Wallet;
import com.bm.teacher.gerenzhongxin.Activity_WoDeJiFen;
import com.bm.teacher.gerenzhongxin.Activity_WoDeYaoQing;
import com.bm.teacher.gerenzhongxin.Activity_WoDeZhuanYe;
import com.bm.teacher.gerenzhongxin.Activity_XiTongTongZhi;
import com.bm.teacher.gerenzhongxin.Activity_yuyueTable;
import com.bm.teacher.login.Activity_Login;
import com.bm.teacher.login.Activity_TeacherApply;
import com.bm.teacher.login.Activity_addTeacherInfo;
import com.bm.teacher.login.LoginMsgManager;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.newviews.CircleImageView;
import com.bm.teacher.uitil.ImageLoaderManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FragmentPage3 extends Fragment implements View.OnClickListener {

	private LinearLayout lyJbzl;
	private LinearLayout ll_1;
	private LinearLayout ll_wdzy;
	private LinearLayout ll_timetable;
	private LinearLayout ll_zzsq;
	private LinearLayout lyWddd;
	private LinearLayout lyWdqb;
	private LinearLayout lyWdxf;
	private LinearLayout lyWdyq;
	private LinearLayout lyWdsz;
	private LinearLayout lyXttz;
	private LinearLayout lyCzlc;
	private TextView tv_name;
	private TextView tv_phone;
	/**
	 * Shared loader singleton; init sets it up through ImageLoaderManager before displayImage uses
	 * it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private CircleImageView im_ticon;
	private App app;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null parent means the root's layout_* attributes are not resolved against container;
		// the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_3, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast holds only while the manifest's application class is App.
		app = (App) getActivity().getApplication();
		findViews(view);
		listeners();
	}

	/**
	 * Every lookup assumes the id exists in fragment_3; a missing id leaves a null field that
	 * later calls would throw on.
	 */
	void findViews(View view) {
		lyJbzl = (LinearLayout) view.findViewById(R.id.lyJbzl);
		ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		ll_wdzy = (LinearLayout) view.findViewById(R.id.ll_wdzy);
		ll_timetable = (LinearLayout) view.findViewById(R.id.ll_timetable);
		ll_zzsq = (LinearLayout) view.findViewById(R.id.ll_zzsq);
		lyWddd = (LinearLayout) view.findViewById(R.id.lyWddd);
		lyWdqb = (LinearLayout) view.findViewById(R.id.lyWdqb);
		lyWdxf = (LinearLayout) view.findViewById(R.id.lyWdxf);
		lyWdyq = (LinearLayout) view.findViewById(R.id.lyWdyq);
		lyWdsz = (LinearLayout) view.findViewById(R.id.lyWdsz);
		lyXttz = (LinearLayout) view.findViewById(R.id.lyXttz);
		lyCzlc = (LinearLayout) view.findViewById(R.id.lyCzlc);

		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		im_ticon = (CircleImageView) view.findViewById(R.id.im_ticon);
		// Hidden from the start so a logged-out user never sees ll_1 before onResume decides.
		ll_1.setVisibility(View.GONE);

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Checked on every resume, so returning from the login or profile screens refreshes
			// the header without recreating the fragment.
			if (LoginMsgManager.ifLogin(getActivity())) {
				init();
				ll_1.setVisibility(View.VISIBLE);
			} else {
				// Logged out since (or never in): the section and the last teacher's details go.
				ll_1.setVisibility(View.GONE);
				tv_name.setText("");
				tv_phone.setText("");
				im_ticon.setImageDrawable(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Avatar comes from two places in order: a locally saved file is decoded and shown first, then
	 * a non-null t_icon starts a network load into the same view.
	 */
	void init() {
		try {
			String s_ticon = TeacherInfoManager.getS_iconPath(getActivity());
			if (s_ticon != null) {
				try {
					File file = new File(s_ticon);
					// Skipped when the saved file was deleted; decodeFile yields null for an
					// unreadable file, and setImageBitmap(null) then clears the view.
					if (file.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(s_ticon);
						im_ticon.setImageBitmap(bm);
					}
				} catch (Exception e2) {
				}
			}
			// Runs before the displayImage call below, which uses the same loader.
			ImageLoaderManager.setImageLoder(imageLoader, getActivity(),
					R.drawable.teacher9);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// "" is the default when nothing was saved; Gson returns null for empty input, which is
		// why every later read checks data for null.
		String userdata = getActivity()
				.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("data", "");
		try {
			// The empty map is replaced at once by the parse result, which may be null.
			Map<String, String> data = new HashMap<String, String>();
			data = new Gson().fromJson(userdata,
					new TypeToken<Map<String, String>>() {
					}.getType());
			// Example: {"t_mobile":""} or no t_mobile key both show a blank phone line.
			if (data == null || data.get("t_mobile") == null
					|| data.get("t_mobile").length() == 0) {
				tv_phone.setText("");
			} else {
				tv_phone.setText(data.get("t_mobile"));
			}
			// A missing or empty t_name falls back to the fixed greeting instead of a blank
			// header.
			if (data == null || data.get("t_name") == null
					|| data.get("t_name").length() == 0) {
				tv_name.setText("亲爱的老师");
			} else {
				tv_name.setText(data.get("t_name"));
			}

			try {
				// Only null is rejected, so an empty t_icon still builds a URL; e.g. t_icon
				// "a.jpg" loads PicURL + "a.jpg".
				if (data != null && data.get("t_icon") != null) {
					String t_icon = data.get("t_icon");
					imageLoader.displayImage(URLManager.PicURL + t_icon, im_ticon);
				} else {
					// Uses the first built-in picture; an empty tPicList throws
					// IndexOutOfBoundsException, which onResume's catch logs.
					im_ticon.setImageDrawable(App.tPicList.get(0));
				}
			} catch (NumberFormatException e) {
				im_ticon.setImageDrawable(App.tPicList.get(0));
				e.printStackTrace();
			}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ll_1 itself gets no listener.
	 */
	void listeners() {
		lyJbzl.setOnClickListener(this);
		ll_timetable.setOnClickListener(this);
		ll_wdzy.setOnClickListener(this);
		lyWddd.setOnClickListener(this);
		lyWdqb.setOnClickListener(this);
		lyWdxf.setOnClickListener(this);
		ll_zzsq.setOnClickListener(this);
		lyWdyq.setOnClickListener(this);
		lyWdsz.setOnClickListener(this);
		lyXttz.setOnClickListener(this);
		lyCzlc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Login is checked per click, not at bind time, so the same listeners work after signing
		// in; while logged out every row opens the login screen.
		if (!LoginMsgManager.ifLogin(getActivity())) {
			startActivity(new Intent(getActivity(), Activity_Login.class));
		} else {
			// Each case starts one activity; ids without a case fall to default and do nothing.
			switch (v.getId()) {
			case R.id.lyJbzl:
				startActivity(new Intent(getActivity(),
						Activity_addTeacherInfo.class));
				break;
			case R.id.ll_wdzy:
				startActivity(new Intent(getActivity(),
						Activity_WoDeZhuanYe.class));
				break;
			case R.id.ll_timetable:
				startActivity(new Intent(getActivity(),
						Activity_yuyueTable.class));
				break;
			case R.id.ll_zzsq:
				startActivity(new Intent(getActivity(),
						Activity_TeacherApply.class));
				break;
			case R.id.lyWddd:
				startActivity(new Intent(getActivity(),
						ActivityMyDingDan.class));
				break;
			case R.id.lyWdqb:
				startActivity(new Intent(getActivity(), Activity_Wallet.class));
				break;
			case R.id.lyWdxf:
				startActivity(new Intent(getActivity(),
						Activity_WoDeJiFen.class));
				break;
			case R.id.lyWdyq:
				startActivity(new Intent(getActivity(),
						Activity_WoDeYaoQing.class));
				break;
			case R.id.lyWdsz:
				startActivity(new Intent(getActivity(), Activity_Setting.class));
				break;
			case R.id.lyXttz:
				startActivity(new Intent(getActivity(), Activity_XiTongTongZhi.class));
				break;
			case R.id.lyCzlc:
				startActivity(new Intent(getActivity(), Activity_CaoZuoLiuCheng.class));
				break;

			default:
				break;
			}
		}

	}

}
