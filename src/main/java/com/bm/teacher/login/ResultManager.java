package com.bm.teacher.login;

import org.json.JSONObject;

import com.bm.teacher.netUitil.encry.EncryPtionManager;

/**
 * Reads a server reply: the encrypted text of {"flag":N,"msg":"...","data":...}. A reply that
 * can't be read gives flag -1.
 */
public class ResultManager {

	private int flag = -1;
	private String msg;
	private String data;

	public ResultManager(String reply) {
		try {
			JSONObject json = new JSONObject(EncryPtionManager.decry(reply));
			flag = json.getInt("flag");
			msg = json.optString("msg");
			Object d = json.opt("data");
			data = d == null || d == JSONObject.NULL ? null : d.toString();
		} catch (Exception e) {
			flag = -1;
		}
	}

	public int getFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		return "ResultManager [flag=" + flag + ", msg=" + msg + ", data=" + data + "]";
	}
}
