package com.bm.teacher.uitil;

import android.app.Activity;

public class MyWindowUtil {

	/** The screen width in pixels. */
	public static int getWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
