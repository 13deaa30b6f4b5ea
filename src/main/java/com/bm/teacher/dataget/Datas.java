/*
 * Writes and removes the two JSON strings that DataList reads, under keys "levels" and "spec" in
 * the private preferences file named by Name. Each write uses commit(), which stores the change
 * synchronously before returning.
 */
package com.bm.teacher.dataget;

import android.content.Context;
import android.content.SharedPreferences;

public class Datas {
	public static final String Name = "data";

	public static void saveLevels(Context context, String levels) {

		SharedPreferences sharedata = context.getSharedPreferences(Name, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedata.edit();

		editor.putString("levels", levels);
		editor.commit();

	}

	public static void saveSpec(Context context, String spec) {
		SharedPreferences sharedata = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString("spec", spec);
		editor.commit();

	}
	
	/**
	 * Removes both keys in one commit. Afterwards DataList returns empty lists and null lookups
	 * until new data is saved.
	 */
	public static void clearData(Context context){
		SharedPreferences sharedata = context.getSharedPreferences(Name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.remove("spec");
		editor.remove("levels");
		editor.commit();
	}

}
