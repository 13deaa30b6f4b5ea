/*
 * Holds app-wide state for all screens. This covers a list of live activities that each activity
 * maintains itself, three static lists of ten preloaded images, and one lazily built Volley
 * request queue. onCreate fills the lists once at startup, before any activity runs, so screens
 * can read them by index. exitApplication closes every activity in whatever list it is given.
 */
package com.bm.teacher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

	public ArrayList<Activity> activities;
	private static App instance;

	/**
	 * Once onCreate has run, this returns the system-created App stored there, and the null branch
	 * only runs if it is called before that.
	 */
	public static App getInstance() {
		if (instance == null) {
			instance = new App();
		}
		return instance;
	}

	/**
	 * Filled in onCreate in numbered order, ten each: index i holds the image numbered i+1, e.g.
	 * sPicList.get(2) is student3 and cPicList.get(9) is class10_checked.
	 */
	public static ArrayList<Drawable> sPicList;
	public static ArrayList<Drawable> cPicList;
	public static ArrayList<Drawable> tPicList;

	private RequestQueue requestQueue;

	/**
	 * The app's one request queue, started on first use: every screen adds its requests here, so
	 * its dispatcher threads are started once for the app's life, not once per request.
	 */
	public static RequestQueue getRequestQueue(Context context) {
		// Requires the application context to be an App, so the queue is found from any screen's
		// context.
		App app = (App) context.getApplicationContext();
		if (app.requestQueue == null) {
			app.requestQueue = Volley.newRequestQueue(app);
		}
		return app.requestQueue;
	}

	@Override
	public void onCreate() {
		// Created before any activity exists, since each activity's onCreate adds itself to this
		// list.
		activities = new ArrayList<Activity>();
		instance = this;
		super.onCreate();
		sPicList = new ArrayList<Drawable>();
		cPicList = new ArrayList<Drawable>();
		tPicList = new ArrayList<Drawable>();
		sPicList.add(getResources().getDrawable(R.drawable.student1));
		sPicList.add(getResources().getDrawable(R.drawable.student2));
		sPicList.add(getResources().getDrawable(R.drawable.student3));
		sPicList.add(getResources().getDrawable(R.drawable.student4));
		sPicList.add(getResources().getDrawable(R.drawable.student5));
		sPicList.add(getResources().getDrawable(R.drawable.student6));
		sPicList.add(getResources().getDrawable(R.drawable.student7));
		sPicList.add(getResources().getDrawable(R.drawable.student8));
		sPicList.add(getResources().getDrawable(R.drawable.student9));
		sPicList.add(getResources().getDrawable(R.drawable.student10));
		cPicList.add(getResources().getDrawable(R.drawable.class1_checked));
		cPicList.add(getResources().getDrawable(R.drawable.class2_checked));
		cPicList.add(getResources().getDrawable(R.drawable.class3_checked));
		cPicList.add(getResources().getDrawable(R.drawable.class4_checked));
		cPicList.add(getResources().getDrawable(R.drawable.class5_checked));
		cPicList.add(getResources().getDrawable(R.drawable.class6_checked));
		cPicList.add(getResources().getDrawable(R.drawable.class7_checked));
		cPicList.add(getResources().getDrawable(R.drawable.class8_checked));
		cPicList.add(getResources().getDrawable(R.drawable.class9_checked));
		cPicList.add(getResources().getDrawable(R.drawable.class10_checked));
		tPicList.add(getResources().getDrawable(R.drawable.teacher1));
		tPicList.add(getResources().getDrawable(R.drawable.teacher2));
		tPicList.add(getResources().getDrawable(R.drawable.teacher3));
		tPicList.add(getResources().getDrawable(R.drawable.teacher4));
		tPicList.add(getResources().getDrawable(R.drawable.teacher5));
		tPicList.add(getResources().getDrawable(R.drawable.teacher6));
		tPicList.add(getResources().getDrawable(R.drawable.teacher7));
		tPicList.add(getResources().getDrawable(R.drawable.teacher8));
		tPicList.add(getResources().getDrawable(R.drawable.teacher9));
		tPicList.add(getResources().getDrawable(R.drawable.teacher10));
	}

	/**
	 * finish only asks each activity to close. Nothing is removed from the list here: an activity
	 * is taken out only by its own onDestroy.
	 */
	public void exitApplication(List<Activity> lists) {
		// Passing activities itself works because removal waits for each onDestroy, which runs
		// after this loop, so the list is not changed while being walked.
		for (Activity activity : lists) {
			activity.finish();
		}
	}

}
