/*
 * Stores, reads and clears the signed-in account and a login status flag in the private
 * preferences file named by LoginMsg; insertLoginMsg writes both values and deleteLogin wipes the
 * whole file.
 */
package com.bm.teacher.login;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 登录信息的保存和删除读取
 */
public class LoginMsgManager {
	public static final String LoginMsg = "login_msg";
	
	/*
	 * 第一个参数是保存需要的上下文（登陆窗口的上下文），第二个参数是用户账号，第三个是登陆状态
	 */
	public static void insertLoginMsg(Context context, String t_phone, int login_status){
		SharedPreferences sp = context.getSharedPreferences(LoginMsg, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("t_phone",t_phone);
		editor.putInt("login_status", login_status);
		// commit writes synchronously, so an ifLogin call made right after this sees the new
		// status.
		editor.commit();
	}
	
	/*
	 * 第一个参数是需要的上下文，返回值是用户的账号
	 */
	public static String getUser_phone(Context context){
		SharedPreferences sp = context.getSharedPreferences(LoginMsg, Context.MODE_PRIVATE);
		// Returns null when nothing was saved or after deleteLogin.
		String t_phone = sp.getString("t_phone", null);
		return t_phone;
	}
	
	/*
	 * 需要的是application的上下文，返回true为已登录，false为未登录
	 */
	public static boolean ifLogin(Context context){
		SharedPreferences sp = context.getSharedPreferences(LoginMsg, Context.MODE_PRIVATE);
		// A missing key defaults to 0, so a store that was never written or was cleared reads as
		// logged out; only the value 1 counts as logged in.
		int login_status = sp.getInt("login_status", 0);
		if (login_status == 1) {
			return true;
		} else {
			return false;
		}
	}
	/*
	 * 退出登录时删除记录
	 */
	public static void deleteLogin(Context context){
		SharedPreferences sp = context.getSharedPreferences(LoginMsg, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
