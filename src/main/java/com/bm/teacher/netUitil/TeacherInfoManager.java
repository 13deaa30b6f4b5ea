/*
 * Reads teacher profile fields from a JSON string-to-string map saved under key "data" in the
 * "user" preferences, clears that store, and saves or locates the teacher's icon image on external
 * storage. Each getter parses the whole JSON again with Gson and picks out one key. saveS_iconPath
 * writes the picture and records its path in a separate "t_icon" preferences file. getS_iconPath
 * does not read that record; it rebuilds the same path from getT_id.
 */
package com.bm.teacher.netUitil;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TeacherInfoManager {
	/*
	 * 第一个参数是所需的上下文，返回值t_id
	 */
	public static int getT_id(Context context) {
		Map<String, String> m = new HashMap<String, String>();
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// With nothing saved the default is an empty string, for which Gson returns null, so this
		// method needs the "user" data to have been stored first.
		String userMsg = sp.getString("data", "");
		Gson gson = new Gson();
		m = gson.fromJson(userMsg, new TypeToken<Map<String, String>>() {
		}.getType()); // 为user分配
		// t_id is kept as a string, e.g. "42" parses to 42; if the key is absent, parseInt
		// receives null and throws NumberFormatException.
		int t_id = Integer.parseInt(m.get("t_id"));
		return t_id;
	}

	/*
	 * 第一个参数是所需的上下文，返回值t_mobile
	 */
	public static String getT_mobile(Context context) {
		Map<String, String> m = new HashMap<String, String>();
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String userMsg = sp.getString("data", "");
		Gson gson = new Gson();
		m = gson.fromJson(userMsg, new TypeToken<Map<String, String>>() {
		}.getType()); // 为user分配
		// Returns null if the saved map has no "t_mobile" key.
		String t_mobile = m.get("t_mobile");
		return t_mobile;
	}

	/*
	 * 清除当前对象的数据值
	 */
	public static void clearTInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	/*
	 * 第一个参数是所需的上下文，返回值t_icon
	 */
	public static String getT_icon(Context context) {
		Map<String, String> m = new HashMap<String, String>();
		SharedPreferences sp = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String userMsg = sp.getString("data", "");
		Gson gson = new Gson();
		m = gson.fromJson(userMsg, new TypeToken<Map<String, String>>() {
		}.getType()); // 为user分配
		// Returns null if the saved map has no "t_icon" key.
		String t_icon = m.get("t_icon");
		return t_icon;
	}

	/*
	 * 本地保存图片，保存方式采用的是sharedepreference,参数1：上下文。参数2：保存的图片Bitmap,参数3:用户id
	 */
	public static void saveS_iconPath(Context context, Bitmap bitmap, int t_id) {

		// For t_id 7 this gives <external storage>/bm/teacher/7, and the file becomes icon7.jpg
		// inside it.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/bm/teacher/" + t_id;
		String picName = "icon" + t_id + ".jpg";
		File f = new File(path, picName);
		// mkdirs on the file path creates the parent folders and also an empty directory with the
		// picture's name; the exists/delete step removes it, or an older icon, so the stream can
		// create a plain file.
		f.mkdirs();
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// Writes PNG data into the .jpg-named file; PNG is lossless, so the quality argument
			// has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			Log.i("TEST", "已经保存到:" + path + "/" + picName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Returning here skips the preferences update, so the "t_icon" store keeps whatever
			// path it held before.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		SharedPreferences sp = context.getSharedPreferences("t_icon",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("icon", path + "/" + picName);
		// apply saves in the background, unlike the commit calls used elsewhere.
		editor.apply();

	}

	/*
	 * 获取图片的路径，参数1：上下文
	 */
	public static String getS_iconPath(Context context) {
		// Needs the saved user data, as getT_id does; the returned path matches what
		// saveS_iconPath uses for the same id, but the file's existence is not checked.
		int t_id = getT_id(context);
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/bm/teacher/" + t_id;
		String picName = "icon" + t_id + ".jpg";

		return path + "/" + picName;
	}
}
