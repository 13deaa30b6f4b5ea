/*
 * Reads the "levels" and "spec" JSON arrays kept in the shared-preferences file named by
 * Datas.Name and turns them into string maps or single looked-up values. Datas.saveLevels and
 * Datas.saveSpec write these arrays; until then every method finds nothing. Each call reads and
 * parses the stored string again, with no caching. A missing preference gives an empty list or
 * null. A JSON error ends the loop early, so results hold only what was built before the bad
 * entry.
 */
package com.bm.teacher.dataget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DataList {

	/**
	 * Builds one map per level entry, in array order, with level_id, level_name and level_order.
	 * An entry lacking any of these keys makes getString throw, which ends the scan at that entry.
	 */
	public static List<Map<String, String>> LelveDataList(Context context) {

		List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		String levels = context.getSharedPreferences(Datas.Name, Context.MODE_PRIVATE).getString(
				"levels", null);
		if (levels != null) {
			try {
				final JSONArray data = new JSONArray(levels);
				for (int i = 0; i < data.length(); i++) {
					final Map<String, String> map = new HashMap<String, String>();
					map.put("level_id",
							data.getJSONObject(i).getString("level_id"));
					map.put("level_name",
							data.getJSONObject(i).getString("level_name"));
					map.put("level_order",
							data.getJSONObject(i).getString("level_order"));
					mList.add(map);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mList;
	}

	/**
	 * Parses every spec entry but keeps only those whose level_id string equals the argument under
	 * TextUtils.equals, which is case-sensitive and treats two nulls as equal. For example,
	 * level_id "2" keeps entries with "2" but not "02". A missing key in any entry, matching or
	 * not, stops the scan.
	 */
	public static List<Map<String, String>> SpecDataList(Context context,
			String level_id) {
		List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		String specdate = context.getSharedPreferences(Datas.Name, Context.MODE_PRIVATE)
				.getString("spec", null);
		Log.e("TAG", "level_id=" + level_id);
		Log.e("TAG", "specdate=  " + specdate);
		if (specdate != null) {
			try {
				final JSONArray data = new JSONArray(specdate);
				for (int i = 0; i < data.length(); i++) {
					final Map<String, String> map = new HashMap<String, String>();
					map.put("level_id",
							data.getJSONObject(i).getString("level_id"));
					map.put("level_name",
							data.getJSONObject(i).getString("level_name"));
					map.put("spec_id",
							data.getJSONObject(i).getString("spec_id"));
					map.put("spec_name",
							data.getJSONObject(i).getString("spec_name"));
					map.put("spec_order",
							data.getJSONObject(i).getString("spec_order"));
					map.put("spec_price",
							data.getJSONObject(i).getString("spec_price"));
					if (TextUtils.equals(map.get("level_id"), level_id)) {
						mList.add(map);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("TAG", "mList=  " + mList);
		return mList;
	}

	/**
	 * Returns the first spec entry whose spec_id matches, or null when none matches or nothing is
	 * stored. Unlike SpecDataList, the map holds no level_name or spec_price.
	 */
	public static Map<String, String> SpecData(Context context, String spec_id) {
		List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		String specdate = context.getSharedPreferences(Datas.Name, Context.MODE_PRIVATE)
				.getString("spec", null);
		if (specdate != null) {
			try {
				final JSONArray data = new JSONArray(specdate);
				for (int i = 0; i < data.length(); i++) {
					final Map<String, String> map = new HashMap<String, String>();
					map.put("level_id",
							data.getJSONObject(i).getString("level_id"));
					map.put("spec_id",
							data.getJSONObject(i).getString("spec_id"));
					map.put("spec_name",
							data.getJSONObject(i).getString("spec_name"));
					map.put("spec_order",
							data.getJSONObject(i).getString("spec_order"));

					if (TextUtils.equals(map.get("spec_id"), spec_id)) {
						mList.add(map);
						break;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The break above means the list holds at most one map.
		return mList != null && mList.size() > 0 ? mList.get(0) : null;
	}

	/**
	 * Returns the level_name of the first level whose level_id equals the argument, or null when
	 * there is no match, no stored levels or a parse error first.
	 */
	public static String LelveName(Context context, String level_id) {
		List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		String ln = null;
		String levels = context.getSharedPreferences(Datas.Name, Context.MODE_PRIVATE).getString(
				"levels", null);
		if (levels != null) {
			try {
				final JSONArray data = new JSONArray(levels);
				for (int i = 0; i < data.length(); i++) {
					final Map<String, String> map = new HashMap<String, String>();
					map.put("level_id",
							data.getJSONObject(i).getString("level_id"));
					map.put("level_name",
							data.getJSONObject(i).getString("level_name"));
					map.put("level_order",
							data.getJSONObject(i).getString("level_order"));
					mList.add(map);
					if (TextUtils.equals(map.get("level_id"), level_id)) {
						ln = map.get("level_name");
						break;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ln;
	}

	/**
	 * Returns the spec_name of the first spec whose spec_id matches, else null. Placing the null
	 * check inside the try does not change the result.
	 */
	public static String SpecName(Context context, String spec_id) {
		String sn = null;
		String specdate = context.getSharedPreferences(Datas.Name, Context.MODE_PRIVATE)
				.getString("spec", null);
		try {
			if (specdate != null) {
				final JSONArray data = new JSONArray(specdate);
				for (int i = 0; i < data.length(); i++) {
					final Map<String, String> map = new HashMap<String, String>();
					map.put("level_id",
							data.getJSONObject(i).getString("level_id"));
					map.put("spec_id",
							data.getJSONObject(i).getString("spec_id"));
					map.put("spec_name",
							data.getJSONObject(i).getString("spec_name"));
					map.put("spec_order",
							data.getJSONObject(i).getString("spec_order"));

					if (TextUtils.equals(map.get("spec_id"), spec_id)) {
						sn=map.get("spec_name");
						break;
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sn;
	}
	
	

}
