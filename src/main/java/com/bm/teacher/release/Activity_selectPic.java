/*
 * Lets the user pick one of ten icons and returns the chosen icon's 1-based number to the calling
 * activity. onCreate registers the activity in App's list, then runs findViews, init and lisetners
 * in that order, because init stores the views that findViews looked up and lisetners attaches
 * click handlers to them. Each icon click goes through onClick to ChangePic, which keeps at most
 * one entry of checkedList set to 1. The confirm button writes that entry's index plus one as the
 * "int" extra and finishes with RESULT_OK.
 */
package com.bm.teacher.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.teacher.App;
import com.bm.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_selectPic extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private TextView tv_sure;
	private ImageView im_c1, im_c2, im_c3, im_c4, im_c5, im_c6, im_c7, im_c8,
			im_c9, im_c10;
	/**
	 * Icon views in order 1 to 10; index i lines up with index i in picList, picList2 and
	 * checkedList.
	 */
	private List<ImageView> imList;
	private List<Integer> picList;//正常
	private List<Integer> picList2;//选中
	/**
	 * One flag per icon, 1 for selected and 0 otherwise.
	 */
	private List<Integer> checkedList;//被选中的图标
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App) getApplication();
		app.activities.add(this);
		setContentView(R.layout.activity_cpic);
		getActionBar().hide();
		findViews();
		init();
		lisetners();
	}

	private void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		im_c1 = (ImageView) findViewById(R.id.im_c1);
		im_c2 = (ImageView) findViewById(R.id.im_c2);
		im_c3 = (ImageView) findViewById(R.id.im_c3);
		im_c4 = (ImageView) findViewById(R.id.im_c4);
		im_c5 = (ImageView) findViewById(R.id.im_c5);
		im_c6 = (ImageView) findViewById(R.id.im_c6);
		im_c7 = (ImageView) findViewById(R.id.im_c7);
		im_c8 = (ImageView) findViewById(R.id.im_c8);
		im_c9 = (ImageView) findViewById(R.id.im_c9);
		im_c10 = (ImageView) findViewById(R.id.im_c10);
	}

	private void init() {
		picList = new ArrayList<Integer>();
		picList2 = new ArrayList<Integer>();
		checkedList = new ArrayList<Integer>();
		imList = new ArrayList<ImageView>();
		picList.add(R.drawable.class1_no);
		picList.add(R.drawable.class2_no);
		picList.add(R.drawable.class3_no);
		picList.add(R.drawable.class4_no);
		picList.add(R.drawable.class5_no);
		picList.add(R.drawable.class6_no);
		picList.add(R.drawable.class7_no);
		picList.add(R.drawable.class8_no);
		picList.add(R.drawable.class9_no);
		picList.add(R.drawable.class10_no);
		
		picList2.add(R.drawable.class1_checked);
		picList2.add(R.drawable.class2_checked);
		picList2.add(R.drawable.class3_checked);
		picList2.add(R.drawable.class4_checked);
		picList2.add(R.drawable.class5_checked);
		picList2.add(R.drawable.class6_checked);
		picList2.add(R.drawable.class7_checked);
		picList2.add(R.drawable.class8_checked);
		picList2.add(R.drawable.class9_checked);
		picList2.add(R.drawable.class10_checked);
		// Ten zeros so indices 0 to 9 exist before ChangePic calls set, which would throw on an
		// empty list.
		for(int i=0;i<10;i++){
			checkedList.add(0);
		}
		// These fields stay null until findViews has run, so init must come after it.
		imList.add(im_c1);
		imList.add(im_c2);
		imList.add(im_c3);
		imList.add(im_c4);
		imList.add(im_c5);
		imList.add(im_c6);
		imList.add(im_c7);
		imList.add(im_c8);
		imList.add(im_c9);
		imList.add(im_c10);
	}

	private void lisetners() {
		im_back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		im_c1.setOnClickListener(this);
		im_c2.setOnClickListener(this);
		im_c3.setOnClickListener(this);
		im_c4.setOnClickListener(this);
		im_c5.setOnClickListener(this);
		im_c6.setOnClickListener(this);
		im_c7.setOnClickListener(this);
		im_c8.setOnClickListener(this);
		im_c9.setOnClickListener(this);
		im_c10.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.tv_sure:
			// Reuses the starting Intent as the result. If no icon was picked, no "int" extra is
			// added; if icon 3 was picked, index 2 is flagged and the extra is 3.
			Intent intent=getIntent();
			for(int i=0;i<checkedList.size();i++){
				if(checkedList.get(i)==1){
					intent.putExtra("int", i+1);
				}
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.im_c1:
			ChangePic(1);
			break;
		case R.id.im_c2:
			ChangePic(2);
			break;
		case R.id.im_c3:
			ChangePic(3);
			break;
		case R.id.im_c4:
			ChangePic(4);
			break;
		case R.id.im_c5:
			ChangePic(5);
			break;
		case R.id.im_c6:
			ChangePic(6);
			break;
		case R.id.im_c7:
			ChangePic(7);
			break;
		case R.id.im_c8:
			ChangePic(8);
			break;
		case R.id.im_c9:
			ChangePic(9);
			break;
		case R.id.im_c10:
			ChangePic(10);
			break;
		}

	}
	/**
	 * 更换图标
	 */
	void ChangePic(int num){
		Log.e("test",num+"");
		// Clears the previous selection and restores its normal image before marking the new one,
		// so only one icon ever looks selected.
		for (int i=0;i<checkedList.size();i++) {
			if(checkedList.get(i)==1){
				checkedList.set(i, 0);
				imList.get(i).setImageDrawable(getResources().getDrawable(picList.get(i)));
			}			
		}
		// num is 1-based: im_c4 passes 4, which sets index 3 and shows its picList2 image.
		// Clicking the same icon again leaves it selected.
		checkedList.set(num-1, 1);
		imList.get(num-1).setImageDrawable(getResources().getDrawable(picList2.get(num-1)));
	
	}
}
